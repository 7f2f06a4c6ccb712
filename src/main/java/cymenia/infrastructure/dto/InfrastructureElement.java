package cymenia.infrastructure.dto;

// The unit that the simulation allocates to trains, such as a track section or a switch.
public class InfrastructureElement {
    
    /**
     * Without equals, every created element is distinct from all others.
     */
    public static InfrastructureElement create(){
        return new InfrastructureElement();
    }
    
}

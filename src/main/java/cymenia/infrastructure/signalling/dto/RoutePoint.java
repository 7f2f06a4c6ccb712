package cymenia.infrastructure.signalling.dto;

// Where a partial route ends, such as a signal.
public class RoutePoint {
    
    /**
     * Equality is identity; each point created is distinct.
     */
    public static RoutePoint create(){
        return new RoutePoint();
    }
    
}

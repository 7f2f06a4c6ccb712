/*
 * Wraps one infrastructure element as a link for edges to traverse. Since it has no equals of its
 * own, links match only when they are the same object.
 */
package cymenia.infrastructure.path.dto;

import cymenia.infrastructure.dto.InfrastructureElement;

public class Link {
    
    private Link(InfrastructureElement infrastructureElement){
        this.infrastructureElement = infrastructureElement;
    }
    
    public static Link create(InfrastructureElement infrastructureElement){
        return new Link(infrastructureElement);
    }
    
    public InfrastructureElement getInfrastructureElement(){
        return this.infrastructureElement;
    }
    
    private final InfrastructureElement infrastructureElement;
    
}

/*
 * Pairs a link with a direction flag. Two edges on the same link with equal flags travel the same
 * way, which is what the overlap classifier compares.
 */
package cymenia.infrastructure.path.dto;

// A link passed in one direction.
public class LinkEdge implements IEdge {
    
    private LinkEdge(Link link, boolean isForward){
        this.link = link;
        this.isForward = isForward;
    }
    
    public static LinkEdge create(Link link, boolean isForward){
        return new LinkEdge(link, isForward);
    }
    
    public Link getLink(){
        return this.link;
    }
    
    public boolean isForward(){
        return this.isForward;
    }
    
    private final Link link;
    private final boolean isForward;
    
}

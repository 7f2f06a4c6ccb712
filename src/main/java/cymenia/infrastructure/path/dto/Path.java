/*
 * An ordered, unmodifiable list of edges. List.of copies the given array and rejects null edges.
 */
package cymenia.infrastructure.path.dto;

import java.util.List;

public class Path {
    
    private Path(List<IEdge> edges){
        this.edges = edges;
    }
    
    public static Path create(IEdge... edges){
        return new Path(List.of(edges));
    }
    
    public List<IEdge> getEdges(){
        return this.edges;
    }
    
    private final List<IEdge> edges;
    
}

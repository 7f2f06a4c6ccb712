/*
 * Pairs the path a partial route covers with its end point. Whether that end is a
 * RouteReleasingPoint changes how swarm building counts the route.
 */
package cymenia.infrastructure.signalling.dto;

import cymenia.infrastructure.path.dto.Path;

public class PartialRoute {
    
    private PartialRoute(Path path, RoutePoint end){
        this.path = path;
        this.end = end;
    }
    
    public static PartialRoute create(Path path, RoutePoint end){
        return new PartialRoute(path, end);
    }
    
    public Path getPath(){
        return this.path;
    }
    
    public RoutePoint getEnd(){
        return this.end;
    }
    
    private final Path path;
    private final RoutePoint end;
    
}

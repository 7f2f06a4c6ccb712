/*
 * A route end point that differs from RoutePoint by its type alone.
 */
package cymenia.infrastructure.signalling.dto;

public class RouteReleasingPoint extends RoutePoint {
    
    public static RouteReleasingPoint create(){
        return new RouteReleasingPoint();
    }
    
}

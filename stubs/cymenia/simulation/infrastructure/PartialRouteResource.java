package cymenia.simulation.infrastructure;

import cymenia.infrastructure.path.dto.Path;
import cymenia.infrastructure.signalling.dto.PartialRoute;

// Stand-in for the simulation engine: a partial route as a required resource.
public class PartialRouteResource implements IInfrastructureResource {
    
    private PartialRouteResource(PartialRoute partialRoute){
        this.partialRoute = partialRoute;
    }
    
    public static PartialRouteResource create(PartialRoute partialRoute){
        return new PartialRouteResource(partialRoute);
    }
    
    public PartialRoute getPartialRoute(){
        return this.partialRoute;
    }
    
    @Override
    public Path getPath(){
        return this.partialRoute.getPath();
    }
    
    private final PartialRoute partialRoute;
    
}

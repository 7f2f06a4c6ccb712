/*
 * Records that an occupying train holds an element a requesting train needs, together with how
 * their movements overlap there. The classifier finds that overlap by searching the occupier's
 * maximum required resources for its own edge on the requested link and comparing the two
 * directions. Instances are immutable holders made through create.
 */
package cymenia.dispatching.conflict;

import cymenia.infrastructure.path.dto.IEdge;
import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.infrastructure.path.dto.OverlapType;
import cymenia.simulation.infrastructure.IInfrastructureResource;
import cymenia.simulation.train.AbstractTrainSimulator;

// The occupier holds an element that the requester needs.
public class OccupancyDependency {
    
    private OccupancyDependency(AbstractTrainSimulator occupier, AbstractTrainSimulator requester, OverlapType overlapType){
        this.occupier = occupier;
        this.requester = requester;
        this.overlapType = overlapType;
    }
    
    public static OccupancyDependency create(AbstractTrainSimulator occupier, AbstractTrainSimulator requester, OverlapType overlapType){
        return new OccupancyDependency(occupier, requester, overlapType);
    }
    
    // The occupier's own edge on the requested link tells its direction; without one it only crosses.
    public static OverlapType getOccupancyDependencyType(AbstractTrainSimulator occupier, AbstractTrainSimulator requester, LinkEdge linkEdge){
        // Resources and their edges are searched in order, and the first edge on the link decides.
        // An occupier whose paths pass that link both ways is therefore classed by whichever edge
        // comes first.
        for(IInfrastructureResource resource : occupier.getMaximumRequiredResources()){
            for(IEdge edge : resource.getPath().getEdges()){
                // Link keeps Object's equals, so only the very same Link object matches.
                if(edge instanceof LinkEdge occupierEdge && occupierEdge.getLink().equals(linkEdge.getLink())){
                    if(occupierEdge.isForward()==linkEdge.isForward()){
                        return OverlapType.FOLLOWING;
                    } else{
                        return OverlapType.OPPOSING;
                    }
                }
            }
        }
        // This is also the result when the occupier has no resources at all.
        return OverlapType.CROSSING;
    }
    
    public AbstractTrainSimulator getOccupier(){
        return this.occupier;
    }
    
    public AbstractTrainSimulator getRequester(){
        return this.requester;
    }
    
    public OverlapType getOverlapType(){
        return this.overlapType;
    }
    
    private final AbstractTrainSimulator occupier;
    private final AbstractTrainSimulator requester;
    private final OverlapType overlapType;
    
}

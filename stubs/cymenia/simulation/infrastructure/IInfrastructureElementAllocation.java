package cymenia.simulation.infrastructure;

import java.util.Collection;

import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.simulation.train.AbstractTrainSimulator;

// Stand-in for the simulation engine: the trains that occupy an element.
public interface IInfrastructureElementAllocation {
    
    Collection<AbstractTrainSimulator> getOccupiers(LinkEdge linkEdge);
    
}

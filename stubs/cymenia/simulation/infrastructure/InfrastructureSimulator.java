package cymenia.simulation.infrastructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cymenia.infrastructure.dto.InfrastructureElement;
import cymenia.simulation.train.AbstractTrainSimulator;

// Stand-in for the simulation engine: holds only the allocations that its caller sets.
public class InfrastructureSimulator {
    
    public void allocate(InfrastructureElement element, AbstractTrainSimulator train){
        this.allocations.computeIfAbsent(element, e -> new ArrayList<>()).add(train);
    }
    
    public void release(AbstractTrainSimulator train){
        this.allocations.values().forEach(trains -> trains.remove(train));
        this.allocations.values().removeIf(List::isEmpty);
    }
    
    // An element is allocated as a whole, so its occupiers on every edge are all its trains, in
    // the order allocated; null when it is allocated to no train.
    public IInfrastructureElementAllocation getInfrastructureElementAllocation(InfrastructureElement element){
        List<AbstractTrainSimulator> trains = this.allocations.get(element);
        if(trains==null){return null;}
        return linkEdge -> trains;
    }
    
    private Map<InfrastructureElement,List<AbstractTrainSimulator>> allocations = new HashMap<>();
    
}

package cymenia.simulation.train;

import java.util.List;

import cymenia.simulation.infrastructure.IInfrastructureResource;

// Stand-in for the simulation engine: a train with a name and the resources that its caller sets.
public abstract class AbstractTrainSimulator {
    
    protected AbstractTrainSimulator(String name){
        this.name = name;
    }
    
    public List<IInfrastructureResource> getMaximumRequiredResources(){
        return this.maximumRequiredResources;
    }
    
    public void setMaximumRequiredResources(IInfrastructureResource... resources){
        this.maximumRequiredResources = List.of(resources);
    }
    
    @Override
    public String toString(){
        return this.name;
    }
    
    private final String name;
    private List<IInfrastructureResource> maximumRequiredResources = List.of();
    
}

package cymenia.simulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cymenia.simulation.infrastructure.InfrastructureSimulator;
import cymenia.simulation.train.AbstractTrainSimulator;

// Stand-in for the simulation engine: holds only the state that its caller sets; it moves no
// train and grants no movement authority.
public class SimulationManager {
    
    public static SimulationManager create(){
        return new SimulationManager();
    }
    
    public void addTrain(AbstractTrainSimulator train){
        this.activeTrains.add(train);
    }
    
    // The train leaves the active trains and all that is allocated to it is released.
    public void terminateTrain(AbstractTrainSimulator train){
        this.activeTrains.remove(train);
        this.infrastructureSimulator.release(train);
    }
    
    public List<AbstractTrainSimulator> getActiveTrains(){
        return Collections.unmodifiableList(this.activeTrains);
    }
    
    public InfrastructureSimulator getInfrastructureSimulator(){
        return this.infrastructureSimulator;
    }
    
    private List<AbstractTrainSimulator> activeTrains = new ArrayList<>();
    private InfrastructureSimulator infrastructureSimulator = new InfrastructureSimulator();
    
}

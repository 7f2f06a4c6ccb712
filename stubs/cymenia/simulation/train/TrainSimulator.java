package cymenia.simulation.train;

// Stand-in for the simulation engine: the train that a program creates.
public class TrainSimulator extends AbstractTrainSimulator {
    
    private TrainSimulator(String name){
        super(name);
    }
    
    public static TrainSimulator create(String name){
        return new TrainSimulator(name);
    }
    
}

/*
 * Keeps a numbered group of trains as a timeline that maps each change time to an unmodifiable
 * snapshot of the members, so both the current and any past membership can be read. Adding or
 * removing a train copies the latest snapshot, edits the copy and files it under the given time,
 * leaving earlier snapshots untouched. Removing the last member also sets the termination time.
 */
package cymenia.swarmintelligence;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import cymenia.simulation.train.AbstractTrainSimulator;
import cymenia.units.Time;

// Trains that follow one another; the membership is kept for every time it changed.
class Swarm {
    
    private Swarm(int id, Collection<AbstractTrainSimulator> trains, Time time){
        this.id = id;
        this.creationTime = time;
        this.trainTimeLine.put(time, Collections.unmodifiableSet(new LinkedHashSet<>(trains)));
    }
    
    static Swarm create(int id, AbstractTrainSimulator train, Time time){
        return new Swarm(id, Set.of(train), time);
    }
    
    static Swarm create(int id, Collection<AbstractTrainSimulator> trains, Time time){
        return new Swarm(id, trains, time);
    }
    
    void addTrain(AbstractTrainSimulator train, Time time){
        Set<AbstractTrainSimulator> trains = new LinkedHashSet<>(getTrains());
        trains.add(train);
        // Keys sort by Time.compareTo. A change at an existing time replaces that snapshot, and a
        // change at a time earlier than the latest is filed in the past without altering
        // getTrains().
        this.trainTimeLine.put(time, Collections.unmodifiableSet(trains));
    }
    
    // A swarm whose last train is removed is terminated.
    void removeTrain(AbstractTrainSimulator train, Time time){
        Set<AbstractTrainSimulator> trains = new LinkedHashSet<>(getTrains());
        trains.remove(train);
        this.trainTimeLine.put(time, Collections.unmodifiableSet(trains));
        if(trains.isEmpty()){
            terminate(time);
        }
    }
    
    void terminate(Time time){
        this.terminationTime = time;
    }
    
    boolean isTerminated(){
        return this.terminationTime!=null;
    }
    
    Set<AbstractTrainSimulator> getTrains(){
        return this.trainTimeLine.lastEntry().getValue();
    }
    
    // The membership as it stood at time, from the creation on.
    Set<AbstractTrainSimulator> getTrains(Time time){
        // A time before creation has no floor entry, so floorEntry gives null and getValue throws.
        return this.trainTimeLine.floorEntry(time).getValue();
    }
    
    Time getCreationTime(){
        return this.creationTime;
    }
    
    @Override
    public String toString(){
        return "Swarm " + this.id + " " + getTrains();
    }
    
    private final int id;
    private final Time creationTime;
    private Time terminationTime;
    private ConcurrentSkipListMap<Time,Set<AbstractTrainSimulator>> trainTimeLine = new ConcurrentSkipListMap<>();
    
}

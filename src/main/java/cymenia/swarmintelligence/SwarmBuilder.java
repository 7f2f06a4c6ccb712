/*
 * Groups the simulator's active trains into swarms, where a train joins the swarm of the train
 * ahead when it is that train's only follower with a FOLLOWING overlap, and keeps a time-ordered
 * history of swarm sets. On each movement-authority event,
 * buildSwarmsOnMovementAuthorityGrantedEvent finds, for every active train, the first other train
 * occupying its upcoming partial routes. It then merges, moves or splits the swarms taken from the
 * latest history entry. packSwarmSet replaces each swarm whose membership differs from its
 * membership at creation with a newly numbered swarm, and the result is stored under the event
 * time. removeTrainOnTrainTerminateEvent follows the same pack-and-store path after dropping a
 * finished train, and getSwarms reads the history back for any time.
 */
package cymenia.swarmintelligence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import cymenia.dispatching.conflict.OccupancyDependency;
import cymenia.infrastructure.path.dto.IEdge;
import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.infrastructure.path.dto.OverlapType;
import cymenia.infrastructure.signalling.dto.PartialRoute;
import cymenia.infrastructure.signalling.dto.RouteReleasingPoint;
import cymenia.simulation.SimulationManager;
import cymenia.simulation.infrastructure.IInfrastructureElementAllocation;
import cymenia.simulation.infrastructure.IInfrastructureResource;
import cymenia.simulation.infrastructure.PartialRouteResource;
import cymenia.simulation.train.AbstractTrainSimulator;
import cymenia.units.Time;

class SwarmBuilder {
    
    SwarmBuilder(SimulationManager simulator){
        this.simulator = simulator;
    }
    
    /**
     * Runs two passes over the active trains. The first records, per occupier, the dependencies
     * whose requester waits on it. The second places each train by those records, changing the
     * shared Swarm objects of the latest entry with addTrain and removeTrain and creating new
     * swarms as needed.
     */
    public Set<Swarm> buildSwarmsOnMovementAuthorityGrantedEvent(Time time){
        Map<AbstractTrainSimulator,List<OccupancyDependency>> occupierDependencyMap = new HashMap<>();
        Map<AbstractTrainSimulator,AbstractTrainSimulator> requesterOccupierPair = new HashMap<>();
        for(AbstractTrainSimulator train : this.simulator.getActiveTrains()){
            // Depth 2 limits the search to the required partial routes up to and including the
            // second one that does not end at a route releasing point. Each train yields at most
            // one dependency, so each requester maps to a single occupier.
            OccupancyDependency dependency = findFurtherDependency(train, 2);
            if(dependency!=null){
                List<OccupancyDependency> dependencyList = occupierDependencyMap.get(dependency.getOccupier());
                if(dependencyList == null){
                    dependencyList = new ArrayList<>();
                    occupierDependencyMap.put(dependency.getOccupier(), dependencyList);
                }
                dependencyList.add(dependency);
                requesterOccupierPair.put(dependency.getRequester(), dependency.getOccupier());
            }
        }
        // Works on a fresh set holding the non-terminated swarms of the latest entry, so adding
        // and removing swarms here leaves the stored set untouched, though the Swarm objects
        // themselves are shared.
        Set<Swarm> swarmSet = getActiveSwarmSet();
        Map<AbstractTrainSimulator,Swarm> trainSwarmMap = new HashMap<>();
        for(Swarm swarm : swarmSet){
            if(swarm.isTerminated()){continue;}
            for(AbstractTrainSimulator train : swarm.getTrains()){
                trainSwarmMap.put(train, swarm);
            }
        }
        for(AbstractTrainSimulator concernedTrain : this.simulator.getActiveTrains()){
            Swarm currentSwarm = trainSwarmMap.get(concernedTrain);
            AbstractTrainSimulator furtherOccupier = requesterOccupierPair.get(concernedTrain);
            if(furtherOccupier!=null){
                OccupancyDependency followingDependency = null;
                List<OccupancyDependency> dependencyList = occupierDependencyMap.get(furtherOccupier);
                // A train is attached to its occupier only when it is the occupier's sole
                // requester and the overlap is FOLLOWING. If two trains wait on the same occupier,
                // neither is attached, and both go through setSwarmWithoutFollowingDependency.
                if(dependencyList.size()==1 && dependencyList.get(0).getOverlapType()==OverlapType.FOLLOWING){
                    followingDependency = dependencyList.get(0);
                }
                if(followingDependency!=null){
                    Swarm furtherOccupierSwarm = trainSwarmMap.get(furtherOccupier);
                    if(currentSwarm!=null){
                        // The train is already in the same swarm as its occupier, so nothing
                        // changes.
                        if(currentSwarm.getTrains().contains(furtherOccupier)){continue;}
                        if(furtherOccupierSwarm!=null){
                            // The concerned train leaves its old swarm for the occupier's swarm
                            // together with the chain of its sole FOLLOWING requesters there, as
                            // those may already have been skipped in this pass; the old swarm
                            // keeps its other trains and is regrouped later by packSwarmSet.
                            List<AbstractTrainSimulator> movingTrains = new ArrayList<>();
                            movingTrains.add(concernedTrain);
                            // The list grows while it is walked: each added train's sole FOLLOWING
                            // requester is appended if it is still in the old swarm. If B follows
                            // A and C follows B, moving A moves A, B and C.
                            for(int i=0; i<movingTrains.size(); i++){
                                List<OccupancyDependency> followerList = occupierDependencyMap.get(movingTrains.get(i));
                                if(followerList!=null && followerList.size()==1 && followerList.get(0).getOverlapType()==OverlapType.FOLLOWING
                                        && currentSwarm.getTrains().contains(followerList.get(0).getRequester())){
                                    movingTrains.add(followerList.get(0).getRequester());
                                }
                            }
                            for(AbstractTrainSimulator train : movingTrains){
                                currentSwarm.removeTrain(train,time);
                                furtherOccupierSwarm.addTrain(train,time);
                                trainSwarmMap.put(train, furtherOccupierSwarm);
                            }
                        } else{
                            // The occupier belongs to no swarm yet, so it is pulled into the
                            // concerned train's swarm.
                            currentSwarm.addTrain(furtherOccupier, time);
                            trainSwarmMap.put(furtherOccupier, currentSwarm);
                        }
                    } else{
                        // The concerned train has no swarm, so it joins the occupier's swarm if
                        // there is one; otherwise a new swarm is started with both trains.
                        if(furtherOccupierSwarm!=null){
                            furtherOccupierSwarm.addTrain(concernedTrain,time);
                            trainSwarmMap.put(concernedTrain, furtherOccupierSwarm);
                        } else{
                            Swarm newSwarm = Swarm.create(swarmId++, concernedTrain, time);
                            newSwarm.addTrain(furtherOccupier, time);
                            swarmSet.add(newSwarm);
                            trainSwarmMap.put(concernedTrain, newSwarm);
                            trainSwarmMap.put(furtherOccupier, newSwarm);
                        }
                    }
                }else{
                    // The occupier has several requesters or a non-FOLLOWING overlap, so the
                    // concerned train is handled as having no link to a train ahead.
                    setSwarmWithoutFollowingDependency(concernedTrain, trainSwarmMap, swarmSet, occupierDependencyMap, time);
                }
            }else{
                // No other train occupies the searched routes.
                setSwarmWithoutFollowingDependency(concernedTrain, trainSwarmMap, swarmSet, occupierDependencyMap, time);
            }
        }
        // Packing runs once after all moves, so each swarm changed during the pass is replaced
        // only once per event.
        swarmSet = packSwarmSet(swarmSet, time);
        // An empty result is not stored, so the previous entry stays the latest.
        if(swarmSet!=null && swarmSet.size()>0) {
            this.swarmTimeLine.put(time, swarmSet);
        }
        return swarmSet;
    }
    
    /**
     * Resets the history and the id counter, so swarm ids start again from 0.
     */
    public void clear(){
        this.swarmTimeLine.clear();
        this.swarmId=0;
    }
    
    /**
     * Iterates a copy so that swarms can be removed from and added to the given set inside the
     * loop. Terminated swarms are dropped. A live swarm counts as changed when its current trains
     * differ from those it had at creation time, for example when it was created with {A,B} and
     * now holds {A,B,C} or {A,C}. A changed swarm is terminated and replaced by a swarm with a new
     * id holding the current trains.
     */
    private Set<Swarm> packSwarmSet(Set<Swarm> swarmSet, Time time){
        Set<Swarm> clone = new HashSet<>();
        clone.addAll(swarmSet);
        for(Swarm swarm : clone){
            if(swarm.isTerminated()){
                swarmSet.remove(swarm);
            } else{
                Collection<AbstractTrainSimulator> creationTrains = swarm.getTrains(swarm.getCreationTime());
                boolean isChanged = false;
                if(creationTrains.size()==swarm.getTrains().size()){
                    for(AbstractTrainSimulator train : creationTrains){
                        if(!swarm.getTrains().contains(train)){
                            isChanged=true;
                            break;
                        }
                    }
                }else{
                    isChanged=true;
                }
                if(isChanged){
                    Swarm newSwarm = Swarm.create(swarmId++, swarm.getTrains(), time);
                    swarm.terminate(time);
                    swarmSet.remove(swarm);
                    swarmSet.add(newSwarm);
                }
            }
        }
        return swarmSet;
    }

    // Trains of the current swarm that are not linked to concernedTrain by a chain of
    // following dependencies are split off into a new swarm.
    private void setSwarmWithoutFollowingDependency(
            AbstractTrainSimulator concernedTrain,
            Map<AbstractTrainSimulator,Swarm> trainSwarmMap,
            Set<Swarm> swarmSet,
            Map<AbstractTrainSimulator,List<OccupancyDependency>> occupierDependencyMap, 
            Time time) {
        Swarm currentSwarm = trainSwarmMap.get(concernedTrain);
        boolean isRelatedTrainFound = false;
        if(currentSwarm!=null){
            Set<AbstractTrainSimulator> relatedTrains = new HashSet<>();
            relatedTrains.add(concernedTrain);
            // Grows the related set from concernedTrain backwards along sole FOLLOWING requesters.
            // For a swarm {A,B,C,D} where B follows only A and C follows only B, starting from A
            // gives {A,B,C}, and D is split off. The loop ends when a pass adds nothing or when
            // every train in the swarm is related.
            do{
                isRelatedTrainFound = false;
                for(AbstractTrainSimulator checkedTrain : currentSwarm.getTrains()){
                    if(relatedTrains.contains(checkedTrain)){continue;}
                    for(AbstractTrainSimulator relatedTrain : relatedTrains){
                        List<OccupancyDependency> dependencyList = occupierDependencyMap.get(relatedTrain);
                        if(dependencyList!=null && dependencyList.size()==1 && dependencyList.get(0).getOverlapType()==OverlapType.FOLLOWING){
                            if(dependencyList.get(0).getRequester().equals(checkedTrain)){
                                relatedTrains.add(dependencyList.get(0).getRequester());
                                isRelatedTrainFound=true;
                                // Leaving the inner loop right after the add keeps relatedTrains
                                // from being modified while it is iterated.
                                break;
                            }
                        }
                    }
                }
            } while(isRelatedTrainFound && relatedTrains.size()<currentSwarm.getTrains().size());
            if(relatedTrains.size()<currentSwarm.getTrains().size()){
                Set<AbstractTrainSimulator> unrelatedTrains = new HashSet<>();
                for(AbstractTrainSimulator train : currentSwarm.getTrains()){
                    if(!relatedTrains.contains(train)){
                        unrelatedTrains.add(train);
                    }
                }
                // All unrelated trains go into one new swarm together, whether or not they depend
                // on one another.
                Swarm newSwarm = Swarm.create(swarmId++, unrelatedTrains, time);
                for(AbstractTrainSimulator train : unrelatedTrains){
                    currentSwarm.removeTrain(train, time);
                    trainSwarmMap.put(train, newSwarm);
                }
                swarmSet.add(newSwarm);
            }
        } else {
            // A train outside every swarm becomes a swarm of its own.
            Swarm swarm = Swarm.create(swarmId++, concernedTrain, time);
            swarmSet.add(swarm);
            trainSwarmMap.put(concernedTrain, swarm);
        }
    }
    
    /**
     * The source must be the terminated AbstractTrainSimulator, because the cast fails on any
     * other object. Swarms that become terminated after the removal are left out. Unlike the
     * movement-authority path, an empty set is still stored here, so the latest entry then reports
     * no active swarms.
     */
    public Set<Swarm> removeTrainOnTrainTerminateEvent(Time time, Object source){
        Set<Swarm> swarmSet = new HashSet<>();
        AbstractTrainSimulator terminatedTrain = (AbstractTrainSimulator)source;
        for(Swarm swarm : getActiveSwarmSet()){
            if(swarm.getTrains().contains(terminatedTrain)){
                swarm.removeTrain(terminatedTrain,time);
                if(!swarm.isTerminated()){
                    swarmSet.add(swarm);
                }
            } else{
                swarmSet.add(swarm);
            }
        }
        swarmSet=packSwarmSet(swarmSet, time);
        if(swarmSet!=null) {
            this.swarmTimeLine.put(time, swarmSet);
        }
        return swarmSet;
    }
    
    /**
     * Scans the train's maximum required resources in order, using only partial-route resources
     * and casting every path edge to LinkEdge. It returns a dependency for the first edge occupied
     * by another train, with that train as occupier and the given train as requester. Routes
     * ending at a route releasing point do not count towards depth. With depth 2 and routes ending
     * at a releasing point, a signal, a signal and a signal, the first three routes are scanned
     * and the fourth is not.
     */
    private OccupancyDependency findFurtherDependency(AbstractTrainSimulator train, int depth){
        int countRoute = 0;
        for(IInfrastructureResource resource : train.getMaximumRequiredResources()){
            if(resource instanceof PartialRouteResource){
                PartialRoute partialRoute = ((PartialRouteResource) resource).getPartialRoute();
                if(!(partialRoute.getEnd() instanceof RouteReleasingPoint)){countRoute++;}
                for(IEdge edge : resource.getPath().getEdges()){
                    LinkEdge linkEdge = (LinkEdge)edge;
                    IInfrastructureElementAllocation allocation = this.simulator.getInfrastructureSimulator().getInfrastructureElementAllocation(linkEdge.getLink().getInfrastructureElement());
                    if(allocation!=null){
                        for(AbstractTrainSimulator occupier : allocation.getOccupiers(linkEdge)){
                            if(!occupier.equals(train)){
                                return OccupancyDependency.create(occupier, train, OccupancyDependency.getOccupancyDependencyType(occupier, train, linkEdge));
                            }
                        }
                    }
                }
                // The depth check runs after the route's edges are scanned, so the route that
                // reaches the depth is still searched.
                if(countRoute>=depth){
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * The timeline is sorted by ascending time, so the loop keeps the last entry at or before the
     * given time. With entries at 10 and 20, time 15 yields the set from 10 and time 5 yields an
     * empty list. The returned view cannot be modified through it.
     */
    final Collection<Swarm> getSwarms(Time time){
        Collection<Swarm> swarms = null;
        for(Map.Entry<Time,Set<Swarm>> entry : this.swarmTimeLine.entrySet()){
            if(entry.getKey().compareTo(time)>0) {break;}
            swarms = Collections.unmodifiableCollection(entry.getValue());
        }
        if(swarms!=null) {return swarms;}
        return new ArrayList<>();
    }
    
    /**
     * Copies only the non-terminated swarms of the latest entry, and returns an empty set when
     * there is no entry.
     */
    final Set<Swarm> getActiveSwarmSet(){
        Set<Swarm> swarms = new HashSet<>();
        if(this.swarmTimeLine.lastEntry()!=null){
            Set<Swarm> allSwarms = this.swarmTimeLine.lastEntry().getValue();
            for(Swarm swarm : allSwarms){
                if(!swarm.isTerminated()){
                    swarms.add(swarm);
                }
            }
        }
        return swarms;
    }
    
    /**
     * Next id given to Swarm.create; it is incremented on each creation and reset by clear.
     */
    private int swarmId = 0;
    private SimulationManager simulator;
    /**
     * Swarm sets keyed by event time and kept ordered by Time, which getSwarms and lastEntry rely
     * on.
     */
    private ConcurrentSkipListMap<Time,Set<Swarm>> swarmTimeLine = new ConcurrentSkipListMap<>();
    
}

/*
 * Builds a seven-section line with four trains, then drives a SwarmBuilder through three events
 * and prints the swarms after each: movement authority at 0 s, again at 60 s after A and D close
 * in on each other, and A's termination at 120 s. Finally it reads back the swarms that existed at
 * 0 s, with their membership at that time. The test shares the arrays and route, so createLine
 * must run before route, which reads LINKS.
 */
package cymenia.swarmintelligence;

import java.util.Collection;

import cymenia.infrastructure.dto.InfrastructureElement;
import cymenia.infrastructure.path.dto.Link;
import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.infrastructure.path.dto.Path;
import cymenia.infrastructure.signalling.dto.PartialRoute;
import cymenia.infrastructure.signalling.dto.RoutePoint;
import cymenia.simulation.SimulationManager;
import cymenia.simulation.infrastructure.InfrastructureSimulator;
import cymenia.simulation.infrastructure.PartialRouteResource;
import cymenia.simulation.train.AbstractTrainSimulator;
import cymenia.simulation.train.TrainSimulator;
import cymenia.units.Time;

// Plays the simulation's part on a line of seven sections.
public class SwarmExample {
    
    public static void main(String[] args){
        SimulationManager simulator = createLine();
        InfrastructureSimulator infrastructure = simulator.getInfrastructureSimulator();
        // Indices follow the order in which createLine places the trains: A, B, C, D.
        AbstractTrainSimulator a = simulator.getActiveTrains().get(0);
        AbstractTrainSimulator d = simulator.getActiveTrains().get(3);
        SwarmBuilder swarmBuilder = new SwarmBuilder(simulator);
        Time start = Time.create(0);
        print(start, swarmBuilder.buildSwarmsOnMovementAuthorityGrantedEvent(start));
        // A moves on to section 4 and D to section 5: A has two requesters, B and the opposing D.
        infrastructure.allocate(SECTIONS[4], a);
        infrastructure.allocate(SECTIONS[5], d);
        Time meeting = Time.create(60);
        print(meeting, swarmBuilder.buildSwarmsOnMovementAuthorityGrantedEvent(meeting));
        simulator.terminateTrain(a);
        Time end = Time.create(120);
        print(end, swarmBuilder.removeTrainOnTrainTerminateEvent(end, a));
        System.out.println("Read back at " + start + ":");
        // Both reads use start, so they show the grouping at 0 s rather than the current one.
        for(Swarm swarm : swarmBuilder.getSwarms(start)){
            System.out.println("  " + swarm.getTrains(start));
        }
    }
    
    // A on section 3, B on 2 and C on 1 run forward one behind the other; D on 6 comes the other way.
    static SimulationManager createLine(){
        // Each call replaces every element and link. Because links match by identity, objects from
        // an earlier call no longer match new routes.
        for(int i=0; i<SECTIONS.length; i++){
            SECTIONS[i] = InfrastructureElement.create();
            LINKS[i] = Link.create(SECTIONS[i]);
        }
        SimulationManager simulator = SimulationManager.create();
        // Each train gets two routes: the first starts on its own section and the second reaches
        // further ahead.
        place(simulator, "A", 3, route(true, 3, 4), route(true, 5));
        place(simulator, "B", 2, route(true, 2), route(true, 3));
        place(simulator, "C", 1, route(true, 1), route(true, 2));
        place(simulator, "D", 6, route(false, 6, 5), route(false, 4));
        return simulator;
    }
    
    private static void place(SimulationManager simulator, String name, int section, PartialRouteResource... resources){
        TrainSimulator train = TrainSimulator.create(name);
        train.setMaximumRequiredResources(resources);
        simulator.addTrain(train);
        simulator.getInfrastructureSimulator().allocate(SECTIONS[section], train);
    }
    
    static PartialRouteResource route(boolean isForward, int... sections){
        LinkEdge[] edges = new LinkEdge[sections.length];
        for(int i=0; i<sections.length; i++){
            // All edges of one route share the direction flag, and the route ends at a plain
            // RoutePoint, never at a releasing point.
            edges[i] = LinkEdge.create(LINKS[sections[i]], isForward);
        }
        return PartialRouteResource.create(PartialRoute.create(Path.create(edges), RoutePoint.create()));
    }
    
    private static void print(Time time, Collection<Swarm> swarms){
        System.out.println("At " + time + ":");
        // Sorting the strings gives a stable output order whatever order the set yields.
        swarms.stream().map(Swarm::toString).sorted().forEach(swarm -> System.out.println("  " + swarm));
    }
    
    static final InfrastructureElement[] SECTIONS = new InfrastructureElement[7];
    static final Link[] LINKS = new Link[7];
    
}

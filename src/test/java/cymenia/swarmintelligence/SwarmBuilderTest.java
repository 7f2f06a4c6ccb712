/*
 * Checks how SwarmBuilder groups the trains of the SwarmExample line as allocations and required
 * routes change: following chains join, a second or opposing requester splits a swarm, route depth
 * depends on releasing points, terminated trains leave, and clear resets. Each test instance
 * builds a fresh line and builder, and memberships compares only who is grouped with whom.
 */
package cymenia.swarmintelligence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cymenia.swarmintelligence.SwarmExample.LINKS;
import static cymenia.swarmintelligence.SwarmExample.SECTIONS;
import static cymenia.swarmintelligence.SwarmExample.route;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import cymenia.dispatching.conflict.OccupancyDependency;
import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.infrastructure.path.dto.OverlapType;
import cymenia.infrastructure.path.dto.Path;
import cymenia.infrastructure.signalling.dto.PartialRoute;
import cymenia.infrastructure.signalling.dto.RouteReleasingPoint;
import cymenia.simulation.SimulationManager;
import cymenia.simulation.infrastructure.InfrastructureSimulator;
import cymenia.simulation.infrastructure.PartialRouteResource;
import cymenia.simulation.train.AbstractTrainSimulator;
import cymenia.units.Time;

// The line of SwarmExample: A, B and C run forward one behind the other, D comes the other way.
public class SwarmBuilderTest {
    
    @Test
    public void followingChainFormsOneSwarm(){
        // At 0 s, B requests A's section 3 and C requests B's section 2, all running forward,
        // while D's routes reach only free sections.
        assertEquals(Set.of(Set.of(this.a, this.b, this.c), Set.of(this.d)), memberships(build(0)));
        assertEquals(Set.of(Set.of(this.a, this.b, this.c), Set.of(this.d)), memberships(this.swarmBuilder.getActiveSwarmSet()));
        // C backs up behind D, now on section 0, and B behind C: B goes with C into D's swarm.
        this.infrastructure.allocate(SECTIONS[0], this.d);
        this.d.setMaximumRequiredResources(route(false, 0));
        this.c.setMaximumRequiredResources(route(false, 1, 0));
        this.b.setMaximumRequiredResources(route(false, 2, 1));
        // C's backward request on section 0 matches D's backward edge there, and B's request on
        // section 1 matches C's edge, so both follow. Nothing requests A's sections.
        assertEquals(Set.of(Set.of(this.a), Set.of(this.b, this.c, this.d)), memberships(build(60)));
    }
    
    @Test
    public void secondRequesterSplitsSwarmUnderNewNumbersWhilePastStays(){
        build(0);
        // D now requests section 4 that A holds, so A has two requesters.
        this.infrastructure.allocate(SECTIONS[4], this.a);
        this.infrastructure.allocate(SECTIONS[5], this.d);
        Collection<Swarm> swarms = build(60);
        assertEquals(Set.of(Set.of(this.a), Set.of(this.b, this.c), Set.of(this.d)), memberships(swarms));
        assertTrue(swarms.stream().anyMatch(swarm -> swarm.toString().equals("Swarm 3 [A]")));
        // Before the first build at 0 s, no swarm existed.
        assertTrue(this.swarmBuilder.getSwarms(Time.create(-1)).isEmpty());
        Set<Set<AbstractTrainSimulator>> past = new HashSet<>();
        // Read at 59 s, the swarms and their memberships are still those built at 0 s; the split
        // at 60 s leaves the past as it was.
        for(Swarm swarm : this.swarmBuilder.getSwarms(Time.create(59))){
            past.add(swarm.getTrains(Time.create(59)));
        }
        assertEquals(Set.of(Set.of(this.a, this.b, this.c), Set.of(this.d)), past);
    }
    
    @Test
    public void opposingDependencySplitsSwarm(){
        build(0);
        // A turns round on section 3, so B meets it head on.
        this.a.setMaximumRequiredResources(route(false, 3));
        // A's edge on section 3 now runs backward against B's forward request, so the dependency
        // is opposing and A leaves B and C.
        assertEquals(Set.of(Set.of(this.a), Set.of(this.b, this.c), Set.of(this.d)), memberships(build(60)));
    }
    
    @Test
    public void depthCountsTwoRoutesNotEndingAtReleasingPoints(){
        this.c.setMaximumRequiredResources(route(true, 0), route(true, 1), route(true, 2));
        // None of C's three routes ends at a releasing point, so only the first two, onto sections
        // 0 and 1, count. C therefore no longer reaches B's section 2.
        assertEquals(Set.of(Set.of(this.a, this.b), Set.of(this.c), Set.of(this.d)), memberships(build(0)));
        PartialRoute releasing = PartialRoute.create(Path.create(LinkEdge.create(LINKS[0], true)), RouteReleasingPoint.create());
        this.c.setMaximumRequiredResources(PartialRouteResource.create(releasing), route(true, 1), route(true, 2));
        // With the first route ending at a releasing point, the third route, onto B's section 2,
        // comes within reach and C rejoins A and B.
        assertEquals(Set.of(Set.of(this.a, this.b, this.c), Set.of(this.d)), memberships(build(60)));
    }
    
    @Test
    public void terminatedTrainLeavesItsSwarm(){
        build(0);
        // Each termination returns the active swarms that remain, without the terminated train.
        assertEquals(Set.of(Set.of(this.a, this.b, this.c)), memberships(terminate(this.d, 10)));
        assertEquals(Set.of(Set.of(this.b, this.c)), memberships(terminate(this.a, 20)));
        terminate(this.b, 30);
        assertTrue(terminate(this.c, 40).isEmpty());
        // At 50 s no swarm is alive, while at 5 s both swarms built at 0 s are still found.
        assertTrue(this.swarmBuilder.getSwarms(Time.create(50)).isEmpty());
        assertEquals(2, this.swarmBuilder.getSwarms(Time.create(5)).size());
    }
    
    @Test
    public void clearForgetsTimelineAndRestartsNumbering(){
        build(0);
        this.swarmBuilder.clear();
        assertTrue(this.swarmBuilder.getSwarms(Time.create(0)).isEmpty());
        assertTrue(this.swarmBuilder.getActiveSwarmSet().isEmpty());
        // Numbering restarts from 0 after clear.
        assertTrue(build(0).stream().anyMatch(swarm -> swarm.toString().equals("Swarm 0 [A, B, C]")));
    }
    
    @Test
    public void overlapTypeFollowsOccupiersOwnEdge(){
        LinkEdge forward = LinkEdge.create(LINKS[3], true);
        // A's edge on link 3 runs forward like the request, D's edge on link 5 runs backward
        // against a forward request, and D has no edge on link 3.
        assertEquals(OverlapType.FOLLOWING, OccupancyDependency.getOccupancyDependencyType(this.a, this.b, forward));
        assertEquals(OverlapType.OPPOSING, OccupancyDependency.getOccupancyDependencyType(this.d, this.a, LinkEdge.create(LINKS[5], true)));
        assertEquals(OverlapType.CROSSING, OccupancyDependency.getOccupancyDependencyType(this.d, this.b, forward));
    }
    
    private Set<Swarm> build(double seconds){
        return this.swarmBuilder.buildSwarmsOnMovementAuthorityGrantedEvent(Time.create(seconds));
    }
    
    private Set<Swarm> terminate(AbstractTrainSimulator train, double seconds){
        this.simulator.terminateTrain(train);
        return this.swarmBuilder.removeTrainOnTrainTerminateEvent(Time.create(seconds), train);
    }
    
    /**
     * Sets of sets ignore swarm order and numbers.
     */
    private static Set<Set<AbstractTrainSimulator>> memberships(Collection<Swarm> swarms){
        Set<Set<AbstractTrainSimulator>> memberships = new HashSet<>();
        for(Swarm swarm : swarms){
            memberships.add(swarm.getTrains());
        }
        return memberships;
    }
    
    /**
     * Field initialisers run once per test instance, so each test starts from a fresh line and a
     * new builder.
     */
    private SimulationManager simulator = SwarmExample.createLine();
    private InfrastructureSimulator infrastructure = this.simulator.getInfrastructureSimulator();
    private SwarmBuilder swarmBuilder = new SwarmBuilder(this.simulator);
    private AbstractTrainSimulator a = this.simulator.getActiveTrains().get(0);
    private AbstractTrainSimulator b = this.simulator.getActiveTrains().get(1);
    private AbstractTrainSimulator c = this.simulator.getActiveTrains().get(2);
    private AbstractTrainSimulator d = this.simulator.getActiveTrains().get(3);
    
}

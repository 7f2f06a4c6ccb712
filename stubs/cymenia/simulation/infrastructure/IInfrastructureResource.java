package cymenia.simulation.infrastructure;

import cymenia.infrastructure.path.dto.Path;

// Stand-in for the simulation engine: a resource that a train requires.
public interface IInfrastructureResource {
    
    Path getPath();
    
}

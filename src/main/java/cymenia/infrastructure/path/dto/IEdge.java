/*
 * Marker type for the steps of a Path; it declares no methods.
 */
package cymenia.infrastructure.path.dto;

public interface IEdge {
}

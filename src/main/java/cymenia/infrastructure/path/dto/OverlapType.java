/*
 * Classes how an occupier's movement meets a requested link.
 */
package cymenia.infrastructure.path.dto;

public enum OverlapType {
    FOLLOWING, OPPOSING, CROSSING
}

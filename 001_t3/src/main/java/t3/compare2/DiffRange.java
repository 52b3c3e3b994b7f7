/*
 * Immutable holder pairing a DiffSegment with start and end positions, read only through its
 * getters.
 */
package t3.compare2;

public class DiffRange {
    private final DiffSegment segment;
    private final int start;
    private final int end;

    public DiffRange(DiffSegment segment, int start, int end) {
        this.segment = segment;
        this.start = start;
        this.end = end;
    }

    public DiffSegment getSegment() { return segment; }
    public int getStart() { return start; }
    public int getEnd() { return end; }
}

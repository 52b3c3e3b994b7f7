package t3.compare2;

public class DiffRange {
    private final DiffBlock segment;
    private final int start;
    private final int end;

    /**
     * Bounds are stored exactly as given; nothing checks that start is no greater than end.
     */
    public DiffRange(DiffBlock segment, int start, int end) {
        this.segment = segment;
        this.start = start;
        this.end = end;
    }

    public DiffBlock getSegment() { return segment; }
    public int getStart() { return start; }
    public int getEnd() { return end; }
}

package t3.utils.explain.render;

/**
 * A point of a shape, relative to the shape's position.
 */
public class Offset {

    /**
     * Immutable once created.
     */
    private final int x;
    private final int y;

    public Offset(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}

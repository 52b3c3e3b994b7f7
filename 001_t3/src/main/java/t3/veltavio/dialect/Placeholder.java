package t3.veltavio.dialect;

/**
 * The position of a "?" in a statement's SQL text.
 */
final class Placeholder {

    final int index;

    /**
     * The offset is fixed once it is recorded.
     */
    Placeholder(int index) {
        this.index = index;
    }
}

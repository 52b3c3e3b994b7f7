package t3.utils.bson2;

/**
 * Byte orders of legacy UUIDs (binary subtype 3). The Java driver wrote each 8-byte half in
 * reverse; the C# driver reversed the first 4 bytes and swapped the next two pairs; the Python
 * driver kept the order of the text form. The in-place methods convert between the order of the
 * text form and the stored order; each is its own inverse.
 */
public final class ByteTransform {

    private ByteTransform() {
    }

    private static void reverse(byte[] bytes, int from, int to) {
        for (int i = from, j = to - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    public static void reorderJava(byte[] bytes) {
        reverse(bytes, 0, 8);
        reverse(bytes, 8, 16);
    }

    public static void reorderCSharp(byte[] bytes) {
        reverse(bytes, 0, 4);
        reverse(bytes, 4, 6);
        reverse(bytes, 6, 8);
    }

    /** The Python order is the order of the text form, so nothing changes. */
    public static void reorderPython(byte[] bytes) {
    }

    public static void swapJava(byte[] bytes) {
        reorderJava(bytes);
    }

    public static void swapCsharp(byte[] bytes) {
        reorderCSharp(bytes);
    }

    public static void swapPython(byte[] bytes) {
        reorderPython(bytes);
    }

    /** A copy of the bytes in the Java legacy order. */
    public static byte[] transform(byte[] bytes) {
        byte[] copy = bytes.clone();
        reorderJava(copy);
        return copy;
    }
}

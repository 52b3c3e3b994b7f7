package t3.utils;

import java.io.InputStream;
import java.io.OutputStream;

import com.thoughtworks.xstream.XStream;

/**
 * Writes objects as XStream XML and reads them back.
 */
public final class Serialization {

    /**
     * Built once when the class loads, and used by every static method here.
     */
    private static final XStream SHARED = createXStream();

    private Serialization() {
    }

    public static XStream createXStream() {
        // Each call builds a new instance, unlike getXStream.
        return XStreams.create();
    }

    /** One instance shared by all callers; XStream is thread safe once set up. */
    public static XStream getXStream() {
        return SHARED;
    }

    public static String serialize(Object o) {
        return SHARED.toXML(o);
    }

    public static Object deserialize(String xml) {
        return SHARED.fromXML(xml);
    }

    public static String toXml(Object o) {
        return SHARED.toXML(o);
    }

    public static void writeXml(Object o, OutputStream out) {
        SHARED.toXML(o, out);
    }

    public static Object readXml(InputStream in) {
        return SHARED.fromXML(in);
    }

    public static void write(Object o, OutputStream out) {
        SHARED.toXML(o, out);
    }

    public static Object read(InputStream in) {
        return SHARED.fromXML(in);
    }
}

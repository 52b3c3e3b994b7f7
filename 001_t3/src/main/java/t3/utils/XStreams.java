package t3.utils;

import com.thoughtworks.xstream.XStream;

/**
 * Creates XStream instances set up for the application's own files.
 */
public final class XStreams {

    private XStreams() {
    }

    /**
     * Builds a new instance on every call, set up by XStreamConfig.
     */
    public static XStream create() {
        return XStreamConfig.configure(new XStream());
    }
}

package t3.utils.connman.mongo;

import java.util.List;

/**
 * Supplies the current server descriptions of a live connection; polled by the background updater.
 */
@FunctionalInterface
public interface DescriptionSource {

    /**
     * Raw type, so the compiler does not check the element type.
     */
    List getServers();
}

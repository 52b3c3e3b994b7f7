package t3.utils.swt;

import t3.utils.widgets.SwtHelper;

/**
 * The {@link SwtHelper} methods under another class name.
 */
public final class DisplayUtils extends SwtHelper {

    /**
     * Private, so the class is only named and never instantiated from outside.
     */
    private DisplayUtils() {
    }
}

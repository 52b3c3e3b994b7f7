/*
 * Base class for builders that assemble a ConnectionNode while it is being unmarshalled. The
 * constructor turns the stored version text into an int: "30" becomes 30, "1.0.0" and "1.0.1"
 * become 0, and unparsable text is logged and also becomes 0. complete() is a hook that runs after
 * all fields have been read.
 */
package app.utils.connman;

import org.pmw.tinylog.Logger;

public abstract class ConnectionBuilder {
    final AbstractConnectionConverter converter;
    protected int version;

    public abstract ConnectionNode getConnection();

    public ConnectionBuilder(AbstractConnectionConverter abstractConnectionConverter, String str) {
        this.converter = abstractConnectionConverter;
        int i = 0;
        // Versions "1.0.0" and "1.0.1" are treated as version 0
        if (!str.equals("1.0.0") && !str.equals("1.0.1")) {
            try {
                i = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Logger.error(e, "Failed to convert the file version to an Integer");
            }
        }
        this.version = i;
    }

    public void complete() {
    }
}

package t3.veltavio.connection;

import app.veltavio.DriverType;
import app.veltavio.SqlFormat;
import t3.eldanex.actions.AppWindow;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Tells the user that the JDBC driver of a SQL format cannot be loaded, and where to get it.
 */
final class DriverDialogs {

    private DriverDialogs() {
    }

    /**
     * parent may be null; format and its driver info must not be.
     */
    static void showMissingDriver(AppWindow parent, SqlFormat format) {
        DriverType driver = format.getDriverInfo();
        String message = "The JDBC driver for " + format.getDisplayName() + " (" + driver.getClassName()
                + ") could not be loaded.\n\n"
                + "Download " + driver.getJarFileName() + " from " + driver.getDownloadPage()
                + " and add it under Preferences > JDBC Drivers.";
        // Without a window, the dialog gets a null parent shell.
        MessageDialogs.showError(parent == null ? null : parent.getShell(), "JDBC driver missing", message);
    }
}

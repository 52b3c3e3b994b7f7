/*
 * Holds the export file filters, with each name describing the extension pattern at the same
 * index, and the dialog's growable layout with a 725 by 350 size hint.
 */
package app.utils.connman;

public class ExportDialogDefaults {
    public static final String[] FILTER_EXTENSIONS = {"*.uri", "*.txt", "*"};
    public static final String[] FILTER_NAMES = {"Connection URI files (*.uri)", "Text files (*.txt)", "All files (*)"};

    protected static t3.utils.widgets.LayoutDataBuilder createDialogLayoutData() {
        return t3.utils.widgets.LayoutDataBuilder.createDialogDefaults().grab(true, true).hint(725, 350);
    }
}

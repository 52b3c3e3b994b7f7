package t3.utils.export.picker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.MongoConnection;

/**
 * Shows the chosen source as one line (or a hint while none is chosen); a click on it asks the
 * owner to pick a source, and the clear button asks it to clear the source.
 */
public abstract class SourcePickerBase extends Composite {

    private final SourcePickerCallbacks callbacks;
    private final String hint;
    private final Label label;
    private final Button clearButton;
    private Image icon;

    /**
     * A null iconPath shows no icon; a null hint shows an empty label.
     */
    protected SourcePickerBase(Composite parent, SourcePickerCallbacks callbacks, String hint, String iconPath) {
        super(parent, SWT.BORDER);
        this.callbacks = callbacks;
        this.hint = hint;
        // Three columns: icon, label and clear button.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 2;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label iconLabel = new Label(this, SWT.NONE);
        if (iconPath != null) {
            // the path names a class path resource, or else a file
            try (java.io.InputStream in = SourcePickerBase.class.getResourceAsStream(iconPath)) {
                icon = in != null ? new Image(getDisplay(), in) : new Image(getDisplay(), iconPath);
                iconLabel.setImage(icon);
            } catch (Exception ex) {
                // A missing or unreadable icon is logged, and the picker shows no icon.
                org.pmw.tinylog.Logger.debug(ex);
            }
        }
        label = new Label(this, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        label.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        label.addListener(SWT.MouseUp, e -> callbacks.onPick());
        // A click on the icon picks a source just like a click on the label.
        iconLabel.addListener(SWT.MouseUp, e -> callbacks.onPick());

        clearButton = new Button(this, SWT.PUSH | SWT.FLAT);
        clearButton.setText("\u2715");
        clearButton.setToolTipText("Clear");
        clearButton.addListener(SWT.Selection, e -> callbacks.onClear());

        // The image was created by this picker, so it is disposed with it.
        addDisposeListener(e -> {
            if (icon != null) {
                icon.dispose();
            }
        });
        // Starts out showing the hint, with the clear button disabled.
        reset();
    }

    /**
     * The text shown for a chosen source.
     */
    public abstract String formatLabel(String host, String databaseName, String collectionName);

    /**
     * A null connection gives formatLabel a null host and shows no tooltip, but still enables the
     * clear button.
     */
    public void setSource(MongoConnection connection, String databaseName, String collectionName) {
        String host = connection == null ? null : connection.getConnectionInfo().getName();
        label.setText(formatLabel(host, databaseName, collectionName));
        label.setToolTipText(connection == null ? null : connection.describe());
        clearButton.setEnabled(true);
        // Lays the row out again so the new text width is measured.
        layout(true);
    }

    /**
     * Back to showing the hint.
     */
    public void reset() {
        label.setText(hint == null ? "" : hint);
        label.setToolTipText(null);
        clearButton.setEnabled(false);
        layout(true);
    }
}

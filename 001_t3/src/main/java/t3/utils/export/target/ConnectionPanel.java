/*
 * Shows a connection name and one push button that swaps between connect and disconnect. The
 * connected flag, set by showConnection and cleared by clear, chooses which runnable a click runs.
 * createContents must run before showConnection or clear, because both write to controls it
 * creates.
 */
package t3.utils.export.target;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.veltavio.connection.SqlConnection;

/**
 * Shows a SQL connection and a button: while none is shown it asks for one (onSelect), otherwise
 * it lets the user drop it (onRelease). createContents builds the controls.
 */
public class ConnectionPanel extends Composite {

    private final Runnable onSelect;
    private final Runnable onRelease;
    private Label nameLabel;
    private Button button;
    /**
     * Only showConnection and clear change this, so it matches the label and button text.
     */
    private boolean connected;

    public ConnectionPanel(Composite parent, Runnable onSelect, Runnable onRelease) {
        super(parent, SWT.NONE);
        this.onSelect = onSelect;
        this.onRelease = onRelease;
    }

    public void createContents() {
        setLayout(new GridLayout(2, false));
        nameLabel = new Label(this, SWT.NONE);
        nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button = new Button(this, SWT.PUSH);
        // The click handler reads the flag when clicked, so one listener serves both states.
        button.addListener(SWT.Selection, e -> {
            if (connected) {
                onRelease.run();
            } else {
                onSelect.run();
            }
        });
        // Starts in the not-connected state, so the first click runs onSelect.
        clear();
    }

    public void showConnection(SqlConnection connection) {
        connected = true;
        nameLabel.setText(connection.getName());
        button.setText("Disconnect");
        // The label and button text change width, so the panel lays itself out again.
        layout(true);
    }

    public void clear() {
        connected = false;
        nameLabel.setText("Not connected");
        button.setText("Connect...");
        layout(true);
    }
}

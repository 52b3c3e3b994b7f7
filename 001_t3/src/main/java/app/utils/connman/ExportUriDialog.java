/*
 * Dialog that shows a connection rendered as a MongoDB URI by the ConnectionManagerModel set as
 * exporter. Callers must set the exporter and the connection before the dialog area is built,
 * because building reads the connection's string format and updateUri reads both. Three checkboxes
 * and a copy button are wired to listener classes that share the package-private fields and call
 * updateUri back, so each checkbox toggle regenerates the text.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.features.AppFeatures;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ExportUriDialog extends BaseDialog {

    /**
     * These package-private fields are read and written directly by the listener classes in this
     * package.
     */
    ConnectionManagerModel exporter;
    MongoConnectionInfo connection;
    /**
     * Filled by ConvertToStandardListener after discovery; it is used instead of connection only
     * while the convert checkbox is selected.
     */
    MongoConnectionInfo standardConnection;
    private Button includePasswordsButton;
    private Button includeExtensionsButton;
    Button convertButton;
    Text uriText;

    protected ExportUriDialog(Shell parentShell) {
        super(parentShell);
    }

    public void setExporter(ConnectionManagerModel exporter) {
        this.exporter = exporter;
    }

    public ConnectionManagerModel getExporter() {
        return this.exporter;
    }

    public void setConnection(MongoConnectionInfo connection) {
        this.connection = connection;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        composite.setLayoutData(
                LayoutDataBuilder.create()
                .align(GridData.FILL, GridData.FILL)
                .grab(true, true)
                .hint(550, SWT.DEFAULT)
                .build());

        composite.setLayout(
                LayoutBuilder.create()
                .columns(1)
                .equalWidth(false)
                .margins(10, 10)
                .spacing(10, 10)
                .build());

        Label label = new Label(composite, SWT.NONE);
        label.setText("You can export connection settings to a mongodb URI.");

        includePasswordsButton = new Button(composite, SWT.CHECK);
        includePasswordsButton.setText("Include &passwords");
        includePasswordsButton.setSelection(false);
        // Password inclusion starts off, and the checkbox is disabled when the application turns
        // off password export.
        includePasswordsButton.setEnabled(!AppFeatures.isPasswordExportDisabled());
        includePasswordsButton.addSelectionListener(new IncludePasswordsListener(this));

        includeExtensionsButton = new Button(composite, SWT.CHECK);
        includeExtensionsButton.setText("Include 3T &extensions (e.g. SSH configuration)");
        includeExtensionsButton.setSelection(true);
        includeExtensionsButton.addSelectionListener(new IncludeExtensionsListener(this));

        convertButton = new Button(composite, SWT.CHECK);
        convertButton.setText("&Convert to Standard");
        convertButton.setSelection(false);
        // Conversion applies only to SRV-format connection strings, so the checkbox is disabled
        // for any other format.
        convertButton.setEnabled(connection.getConnectionStringFormat() == ConnectionStringFormat.SRV);
        convertButton.addSelectionListener(new ConvertToStandardListener(this));

        uriText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        uriText.setLayoutData(LayoutDataBuilder.create()
                .align(GridData.FILL, GridData.FILL)
                .grab(true, true)
                .build());
        // The three line breaks give the multi-line text an initial height of several lines before
        // afterCreate sets the real URI.
        uriText.setText("\n\n\n");

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        parent.setLayoutData(LayoutDataBuilder.create()
                .align(GridData.FILL, GridData.CENTER)
                .grab(true, false)
                .build());

        Button btn = createButton(parent, 3, "&Copy to clipboard", true);
        btn.addSelectionListener(new CopyUriListener(this));

        (new Label(parent, SWT.NONE)).setLayoutData(LayoutDataBuilder.create()
                .align(GridData.FILL, GridData.CENTER)
                .grab(true, false)
                .build());
        // JFace's createButton adds one grid column per button, but the spacer label is added by
        // hand, so its column is added here; otherwise the Close button would wrap to a new row.
        GridLayout lb = (GridLayout) parent.getLayout();
        ++lb.numColumns;
        lb.makeColumnsEqualWidth = false;

        createButton(parent, IDialogConstants.OK_ID, "Close", true);
    }

    @Override
    protected void afterCreate() {
        updateUri();
    }

    /**
     * Renders whichever connection the convert checkbox selects, using the current password and
     * extension choices; it runs after creation and from every listener.
     */
    final void updateUri() {
        uriText.setText(this.exporter.formatConnection(
                convertButton.getSelection() ? standardConnection : this.connection
                , this.includePasswordsButton.getSelection()
                , this.includeExtensionsButton.getSelection()));
    }
}

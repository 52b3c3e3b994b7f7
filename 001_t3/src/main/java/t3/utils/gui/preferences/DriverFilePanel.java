/*
 * Builds one tab that asks the user for a driver JAR file: a wrapped instruction label, a file
 * chooser whose browse action opens a JAR file dialog, and a link to the driver's download page.
 * The constructor stores the driver type and the tab container, then builds the widgets and
 * registers the panel as a tab titled with the driver's display name. Callers read the chosen path
 * through the exposed file chooser and identify the driver through getDriverInfo.
 */
package t3.utils.gui.preferences;

import java.io.File;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.veltavio.DriverType;
import t3.utils.registry.PathStrings;
import app.utils.gui.FileChooser;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;

class DriverFilePanel extends Composite {

    DriverType driverInfo;
    FileChooser fileChooser;

    TabContainer parentContainer;

    DriverFilePanel(TabContainer tabContainer, DriverType driverType) {
        super(tabContainer, SWT.NONE);

        driverInfo = driverType;

        parentContainer = tabContainer;

        // build reads driverInfo and parentContainer, so both fields must be assigned before this
        // call.
        build(this);
    }

    private void build(DriverFilePanel parent) {
        parent.setLayout(LayoutBuilder.fillDefaults()
                .margins(10, 10)
                .spacing(5,10)
                .numColumns(1)
                .create());

        final Label instructionsLabel = new Label(this, SWT.WRAP);
        instructionsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        instructionsLabel.setText("Select a JAR file containing a driver for " + driverInfo.getDisplayName() + ".");

        // Yields the chosen file's absolute path, or null when the dialog returns no file, for
        // example when it is cancelled.
        Supplier<String> browseSupplier = () -> {
            final File jarFileChosen = SwtHelper.chooseFileDialog(
                    this.getShell(),
                    "Select JAR file",
                    Optional.of(new String[]{"*.jar", "*"}),
                    Optional.of(new String[]{"JAR File (*.jar)", "All Files (*.*)"}),
                    Optional.empty()
            );
            if (null == jarFileChosen) return null;
            return jarFileChosen.getAbsolutePath();
        };
        // An empty consumer is passed as the first callback, so this panel does nothing itself
        // when that callback fires.
        fileChooser = new FileChooser(this, t -> {
        }, browseSupplier);

        // For ORACLE_DRIVER, a non-null registry path only appends a note to the instructions; the
        // chooser stays as built.
        if (driverInfo == DriverType.ORACLE_DRIVER && PathStrings.getString("OracleJDBCDriverPath") != null) {
            instructionsLabel.setText(instructionsLabel.getText() + " (Managed by Administrator)");
        }

        final Link downloadPageLink = new Link(this, SWT.WRAP);
        final String downloadPage = driverInfo.getDownloadPage();
        final String jarName = driverInfo.getJarFileName();
        downloadPageLink.setLayoutData(LayoutDataBuilder.fillDefaults()
                .create());
        downloadPageLink.setText(
                "The required file should be named '" + jarName + "' and can be found at:\n" +
                        "<a href=\"" + downloadPage + "\">" + downloadPage + "</a>");
        // The listener compares the clicked target with downloadPage, which is also the anchor's
        // href here, so a click on this anchor opens it.
        downloadPageLink.addSelectionListener(new DownloadLinkListener(this, downloadPage));

        // The tab title is the same display name used in the instruction text.
        parentContainer.addItem(driverInfo.getDisplayName(),this);
    }

    FileChooser getFileChooser() {
        return fileChooser;
    }

    DriverType getDriverInfo() {
        return driverInfo;
    }

}

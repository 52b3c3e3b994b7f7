/*
 * Dialog that lets the user pick an output format and file, then generates documentation for an
 * analysis result in the background. okPressed fixes the extension, resolves and probes the path,
 * hides the OK button and starts the format's export through the controller, keeping the future in
 * pendingTask. While that future is set, Cancel cancels it instead of closing the dialog.
 * completionHandler clears the future on the UI thread, restores the buttons, and either reports
 * the file and closes or shows the error. The modified flag on the file field decides whether an
 * overwrite prompt is needed.
 */
package app.analysis.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.DatabaseInfoBar;
import t3.eldanex.actions.ObjectKind;
import report.document.ExportListener;
import t3.analysis.model.AnalysisModel;
import t3.utils.PathUtils;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class GenerateDocumentationDialog extends BaseDialog {

    protected final AnalysisController appWindow;
    protected final AnalysisModel analysisResult;
    private DatabaseInfoBar schemaSelector;
    private Combo formatCombo;
    private Text outputFileText;
    private Composite progressArea;
    /**
     * Kept so the completion handler can check whether the dialog's controls still exist before
     * laying them out again.
     */
    private Composite dialogArea;

    /**
     * Non-null while an export runs; cancelPressed and open cancel it, and the completion handler
     * sets it back to null.
     */
    private CompletableFuture pendingTask = null;
    private Label progressLabel;

    /**
     * Blocking and application-modal, so open returns only after the dialog has closed.
     */
    public GenerateDocumentationDialog(final Shell parentShell,
                                       final AnalysisController appWindow,
                                       final AnalysisModel analysisResult) {
        super(parentShell);

        this.appWindow = appWindow;
        this.analysisResult = analysisResult;

        setBlockOnOpen(true);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        setTitle("Generate Documentation");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        dialogArea = (Composite)super.createDialogArea(parent);
        dialogArea.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 150).create());

        schemaSelector = DatabaseInfoBar.create(
                dialogArea,
                analysisResult.getConnection(),
                analysisResult.getDatabaseName(),
                analysisResult.getCollectionName(),
                ObjectKind.COLLECTION,
                Optional.empty());

        new Label(dialogArea, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        final Composite optionsPanel = new Composite(dialogArea, SWT.NONE);
        optionsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
        optionsPanel.setLayout(PopupUtils.createGridLayout(2));

        Label label = new Label(optionsPanel, SWT.NONE);
        label.setText("Output Format:");
        formatCombo = (Combo)WidgetFactory.COMBO.create(optionsPanel);
        formatCombo.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // Entries are added in OutputFormat.values() order, so a combo index equals the enum
        // ordinal that selectedFormat looks up; selecting 0 makes the first constant the default.
        Arrays.asList(OutputFormat.values()).forEach(format -> formatCombo.add(format.displayName()));
        formatCombo.select(0);

        label = new Label(optionsPanel, SWT.NONE);
        label.setText("Output File:");
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        final Composite outputFilePanel = new Composite(optionsPanel, SWT.NONE);
        outputFilePanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        outputFilePanel.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());

        outputFileText = (Text)WidgetFactory.TEXT.create(outputFilePanel);
        // The field is disabled, so its text comes from the picker or from ensureExtension rather
        // than from typing.
        outputFileText.setEnabled(false);
        outputFileText.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        // Set data['modified'] to 'yes' when the text has been modified, and
        // check during OK processing. The file picker clears it again, so only
        // names that did not come from the picker are checked.
        outputFileText.addModifyListener(e -> outputFileText.setData("modified", "yes"));

        // Create the file picker toolbar.
        ToolBar toolBar = new ToolBar(outputFilePanel, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());

        final ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(IconRegistry.getIcon(IconKey.FilePicker));
        toolItem.addSelectionListener(new FilePickerListener(this));

        // The progress area. It's initially hidden.
        progressArea = new Composite(dialogArea, SWT.NONE);
        progressArea.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        progressArea.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).create());
        // okPressed shows this area and hides the OK button while an export runs; the completion
        // handler hides it again.
        progressArea.setVisible(false);

        progressLabel = new Label(progressArea, SWT.NONE);
        progressLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        progressLabel.setText("Generating documentation file...");
        // Indeterminate, since the exports report text messages rather than a percentage.
        ProgressBar progressBar = new ProgressBar(progressArea, SWT.HORIZONTAL | SWT.INDETERMINATE);
        progressBar.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

        outputFileText.setFocus();

        return dialogArea;
    }

    /**
     * Builds the filter list from the selected format (Docx when nothing is selected) and opens a
     * save dialog at the field's current text; a cancelled dialog returns null and the field is
     * left alone.
     */
    final void chooseOutputFile() {
        final OutputFormat format = selectedFormat().orElse(OutputFormat.Docx);

        // Each extension key k becomes the pattern *.k and is paired by position with the display
        // names from the same map's values; a catch-all pair goes last.
        String[] filterExts = Stream.concat(
                format.extensions().keySet().stream().map(ext -> "*." + ext),
                Stream.of("*.*"))
                .toArray(String[]::new);
        String[] filterNames = Stream.concat(
                format.extensions().values().stream(),
                Stream.of("All Files (*.*)"))
                .toArray(String[]::new);

        String decision = SwtHelper.saveFileDialog(getShell(),
                "Select Output File",
                true,
                filterExts,
                Optional.of(filterNames),
                Optional.of(outputFileText.getText()),
                Optional.empty());

        if (null != decision) {
            outputFileText.setText(decision);
            outputFileText.setFocus();
            outputFileText.setSelection(decision.length());
            // The flag is cleared after setText, whose modify event has just set it, so okPressed
            // does not ask again about overwriting a picked name.
            outputFileText.setData("modified", null);
        }
    }

    /**
     * Empty when nothing is selected (index -1) or when the index lies outside the enum.
     */
    private Optional<OutputFormat> selectedFormat() {
        final int selectedIndex = formatCombo.getSelectionIndex();
        if (selectedIndex < 0 || selectedIndex >= OutputFormat.values().length) {
            return Optional.empty();
        }
        return Optional.of(OutputFormat.values()[formatCombo.getSelectionIndex()]);
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, OK, "&Generate Documentation", true);
        createButton(parent, CANCEL, "Cancel", false);
    }

    /**
     * While an export runs, Cancel only requests cancellation and the dialog stays open; once the
     * completion handler resets pendingTask, Cancel closes the dialog.
     */
    @Override
    protected void cancelPressed() {
        if (pendingTask != null) {
            progressLabel.setText("Cancelling...");
            pendingTask.cancel(true);
        } else {
            super.cancelPressed();
        }
    }

    /**
     * super.open blocks until the dialog closes; any export still pending then is cancelled, so it
     * does not outlive the dialog.
     */
    @Override
    public int open() {
        final int result = super.open();
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        return result;
    }

    @Override
    protected void okPressed() {
        // An empty field first opens the picker; if it is still empty, the user is told and the
        // dialog stays open.
        if (outputFileText.getText().length() == 0) {
            // Display a file save dialog.
            chooseOutputFile();
            if (outputFileText.getText().length() == 0) {
                MessageDialogs.showError(getShell(), "Generate Documentation", "Please specify the name of the output file.");
                return;
            }
        }

        // Runs before the overwrite check, so the prompt sees the final name; if the text changes
        // here, the modify listener sets the flag again.
        ensureExtension();

        String reportFile = PathUtils.normalizePath(outputFileText.getText());

        if ((outputFileText.getData("modified") != null)
                && (!PathUtils.confirmOverwrite(getShell(), reportFile))) {
            return;
        }

        // A relative name such as docs/schema becomes docs/schema under the user's home directory;
        // an absolute name is kept as it is.
        if (!Paths.get(reportFile).isAbsolute()) {
            // If the provided output file is not an absolute path, then resolve it against the
            // user home directory.
            reportFile = Paths.get(System.getProperty("user.home")).resolve(reportFile).toString();
        }

        // Just trying to see if the application can start writing to the output file.
        try {
            // Append mode creates an empty file if none exists and leaves an existing file's
            // contents untouched, so this only tests that the path opens for writing; on failure
            // the full path is shown and the dialog stays open.
            new FileOutputStream(reportFile, true).close();
        } catch (IOException e) {
            MessageDialogs.showError(getShell(),
                    "Generate Documentation",
                    "The given file is not writable. "
                            + "Make sure that the directory does exist and no other process is using the file. "
                            + "(Full path: '" + reportFile + "')");
            return;
        }

        // Without a selected format the press ends silently, and ensureExtension has already done
        // nothing in that case.
        final Optional selectedFormat = selectedFormat();
        if (!selectedFormat.isPresent()) {
            return;
        }

        // The progress area replaces the OK button while the export runs; Cancel stays available
        // to request cancellation.
        progressArea.setVisible(true);
        getButton(OK).setVisible(false);
        getShell().layout(true, true);

        pendingTask = null;

        // The export may report messages after the dialog is gone, so the label is checked for
        // disposal before each update.
        ExportListener progressListener = message -> {
            if (!progressLabel.isDisposed()) {
                progressLabel.setText(message);
            }
        };

        progressLabel.setText("Generating documentation file (this may take a while)...");
        // Docx uses the export that also receives the progress area, Csv uses the direct file
        // export, and each returns the future kept in pendingTask.
        if (selectedFormat.get() == OutputFormat.Docx) {
            pendingTask = appWindow.exportWithProgress(progressArea, analysisResult, reportFile, progressListener);
        }
        if (selectedFormat.get() == OutputFormat.Csv) {
            pendingTask = appWindow.exportToFile(analysisResult, reportFile, progressListener);
        }

        if (pendingTask != null) {
            // The handler may run off the UI thread, so it moves its work to the UI thread and
            // checks disposal before touching widgets.
            pendingTask.whenComplete(completionHandler());
        }
    }

    /**
     * The display is read now, while the shell exists; by completion time the dialog may be closed
     * and getShell may return null.
     */
    private BiConsumer<File, Throwable> completionHandler() {
        final Display display = getShell().getDisplay();
        return (selectedFile, ex) -> {
            // Once the display is disposed no runnable can be scheduled, so the outcome is
            // dropped.
            if (display.isDisposed()) {
                return;
            }
            display.asyncExec(() -> {

                // Cleared first, so that whatever happens below, Cancel goes back to closing the
                // dialog.
                pendingTask = null;

                if (getShell() == null || getShell().isDisposed()) {
                    return;
                }
                if (!dialogArea.isDisposed()) {
                    progressArea.setVisible(false);
                    dialogArea.layout(true, true);
                    getButton(OK).setVisible(true);
                }

                // On success the file's times are set to now, the controller shows where it was
                // written and the dialog closes. A cancellation stays silent; any other error is
                // shown and the dialog remains open for another try.
                if (ex == null) {
                    setFileTimes(selectedFile);

                    appWindow.showDocGeneratedDialog(
                            getShell(),
                            "Generate Documentation",
                            selectedFile.getAbsolutePath());

                    close();
                } else {
                    if (!(ex instanceof CancellationException)) {
                        MessageDialogs.showException(getShell(),
                                "Generate Documentation",
                                "Unable to generate documentation.",
                                ex);
                    }
                }
            });
        };
    }

    /**
     * Sets last-modified, last-access and creation time to the same current instant; a failure is
     * only logged because the file itself was already written.
     */
    private static void setFileTimes(File file) {
        BasicFileAttributeView attrs = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class);
        FileTime now = FileTime.from(Instant.now());
        try {
            attrs.setTimes(now, now, now);
        } catch (IOException e) {
            Logger.error(e, "Could not set file creation time.");
        }
    }

    /**
     * Fills the selector with the result's connection and collection once the dialog's controls
     * exist.
     */
    @Override
    protected void afterCreate() {
        schemaSelector.setConnection(analysisResult.getConnection());
        schemaSelector.setCollection(analysisResult.getCollectionName());
    }

    /**
     * Makes the name end in the selected format's first extension key. With default extension x:
     * an empty name is left alone, a name ending in x is kept, a.y becomes a.x when y is an
     * extension of any format, and a.txt becomes a.txt.x when txt belongs to no format.
     */
    private void ensureExtension() {
        final Optional selectedFormat = selectedFormat();
        if (!selectedFormat.isPresent()) {
            return;
        }
        final String outputFile = outputFileText.getText();

        // The map's first entry is the default, so the map's order decides which extension is
        // added.
        final Optional defaultExtensionOpt = ((OutputFormat)selectedFormat.get()).extensions().entrySet().stream().findFirst();
        if (!defaultExtensionOpt.isPresent()) {
            return;
        }

        String extensionToAdd = (String)((Map.Entry)defaultExtensionOpt.get()).getKey();
        if (outputFile.isEmpty()) {
            return;
        }

        if (outputFile.endsWith(extensionToAdd)) {
            return;
        }

        // Check if file ends with foo.extension of another file type.
        List<String> allExts = Arrays.stream(OutputFormat.values()).flatMap(ext -> ext.extensions.keySet().stream()).collect(Collectors.toList());
        // Each format's extension keys are compared with the part after the last dot, and the
        // first match swaps that part for the default.
        for (String ext : allExts) {
            if (FilenameUtils.getExtension(outputFile).equals(ext)) {
                String updatedName = FilenameUtils.removeExtension(outputFile) + "." + extensionToAdd;
                outputFileText.setText(updatedName);
                return;
            }
        }

        final String updatedName2 = outputFile + "." + extensionToAdd;
        outputFileText.setText(updatedName2);
    }

}

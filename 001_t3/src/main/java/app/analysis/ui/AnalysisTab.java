/*
 * Hosts one analysis tab: a selector bar and a toolbar above a card area that switches between the
 * options page, a progress panel and a results panel. Toolbar listeners call back into the tab,
 * which flips cards with showProgress, showInput and showResults and enables only the buttons that
 * suit each card. Running, loading, saving and cancelling are passed to the controller;
 * updateProgress, showResult and showInput are the public entry points for reporting a run back.
 * The tab's state map records the database, collection, view flag and connection id, so the
 * package-private constructor can rebuild the tab and reattach the connection once it is restored.
 */
package app.analysis.ui;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.eldanex.actions.ObjectKind;
import t3.analysis.AnalysisRoot;
import t3.analysis.model.AnalysisModel;
import t3.utils.Platform;
import app.utils.connman.MongoConnection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabHost;
import t3.utils.al.tabs.BaseTab;

public final class AnalysisTab extends BaseTab implements TabHost {

    /**
     * Receives the run, load, save, cancel and completion-callback requests from the tab and its
     * listeners.
     */
    AnalysisController appWindow;
    final Composite contentArea;
    /**
     * The run listener reads query, sort, sample mode, limit and omit flag from this page, and its
     * state is saved with the tab.
     */
    AnalysisOptionsPage inputPanel;
    /**
     * Holds the connection; the tab releases it on dispose, on reset and when a result is opened
     * from a file.
     */
    private final AnalysisRoot collection;
    final ProgressPanel progressPanel;
    /**
     * Replaced by a fresh panel each time a result is opened from a file; save and documentation
     * read analysisResult from whichever panel is current.
     */
    ResultsPanel resultsPanel;
    /**
     * Its topControl tells which card is showing; hasNoResults and onDispose read it to learn
     * whether results are shown or a run is in progress.
     */
    final StackLayout cardLayout;
    DatabaseInfoBar schemaSelector;
    /**
     * Collection color captured at construction, returned by getColor when there is no collection.
     */
    Color defaultColor;
    boolean connectionForeignOwned = false;
    final FocusListener focusListener = new AnalysisTabFocusListener(this);
    private ToolItem openItem;
    private ToolItem saveItem;
    private ToolItem runItem;
    private ToolItem documentItem;
    private static final String TAB_TYPE = "AnalysisTab";

    public static AnalysisTab create(
            final Composite parent,
            final AnalysisController appWindow,
            final AnalysisRoot collection) {
        AnalysisTab tab = new AnalysisTab(parent, appWindow, collection);
        tab.initialize();
        return tab;
    }

    public AnalysisTab(
            final Composite parent,
            final AnalysisController appWindow,
            final AnalysisRoot collection) {
        super(parent, SWT.NONE, null);
        // Assigned before anything else because initSchemaSelector reads it through getConnection,
        // getDatabaseName and getCollectionName.
        this.collection = collection;
        this.defaultColor = colorOf(collection);
        this.appWindow = appWindow;
        addFocusListener(focusListener);
        setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());

        // Releases the connection and cancels a running analysis when the tab goes away.
        addDisposeListener(e -> onDispose());

        // Created before the content area, so the one-column grid stacks selector, toolbar and
        // cards from top to bottom.
        initSchemaSelector(collection);
        createToolBar(collection);

        contentArea = new Composite(this, SWT.NONE);
        contentArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
        cardLayout = new StackLayout();
        contentArea.setLayout(cardLayout);

        // Set up the input page.
        inputPanel = AnalysisOptionsPage.create(this, collection);
        // Set up the progress panel which will be displayed while the analysis runs.
        progressPanel = new ProgressPanel(this);
        // Set up the empty results panel.
        resultsPanel = new ResultsPanel(this);

        // The options page shows first; the other cards are reached only through showProgress and
        // showResults.
        cardLayout.topControl = inputPanel;
        layout(true, true);
    }

    AnalysisTab(final AnalysisTabDescriptor state, final StateParams params) {
        this(
                (Composite)params.get("parent"),
                ((AppWindow)params.get("appWindow")).getReportHost(),
                new AnalysisRoot(
                        (String)state.get("database"),
                        (String)state.get("collectionOrView"),
                        (boolean)state.get("isView")));
        // The connection arrives through a callback, so the selector, the collection and the
        // options page are only linked to it once it has been restored. A tab saved without one
        // (showing a result opened from a file) stays without.
        if (state.containsKey("connectionId")) {
            withConnection(state, (Consumer<MongoConnection>) connection -> {
                schemaSelector.updateConnection(connection);
                // The foreign-ownership flag saved with the tab is handed to the collection along
                // with the restored connection.
                attachConnection(connection, (boolean)state.get("isConnectionForeignOwned"));
                inputPanel.connectionRestored(collection);
                getParent().redraw();
            });
        }
    }

    /**
     * Wraps the collection so that the getters below return null, and release calls are skipped,
     * when it is absent.
     */
    private Optional<AnalysisRoot> optionalCollection() {
        return Optional.ofNullable(this.collection);
    }

    /**
     * Builds the selector from the tab's getters, then sets database and collection on it again;
     * setConnection runs only when the collection already has a connection, so a freshly restored
     * tab starts without one until withConnection supplies it.
     */
    protected void initSchemaSelector(final AnalysisRoot collection) {
        schemaSelector = DatabaseInfoBar.create(
                this,
                getConnection(),
                getDatabaseName(),
                getCollectionName(),
                collection.isView() ? ObjectKind.VIEW : ObjectKind.COLLECTION,
                Optional.empty());
        collection.getConnection().ifPresent(connection -> schemaSelector.setConnection(connection));
        schemaSelector.setDatabase(collection.getDatabaseName());
        schemaSelector.setCollection(collection.getCollectionName());
    }

    public DatabaseInfoBar getSchemaSelector() {
        return schemaSelector;
    }

    /**
     * Open and Run start enabled, while Save and Generate documentation stay disabled until
     * showResults; every button's listener calls back into this tab.
     */
    private void createToolBar(final AnalysisRoot collection) {
        final Composite toolBarPanel = new Composite(this, SWT.NONE);
        toolBarPanel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).indent(0, 5).create());
        toolBarPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(1).create());
        final ToolBar toolBar = new ToolBar(toolBarPanel, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().create());

        // On macOS the toolbar text takes the theme's text color, falling back to system black.
        if (Platform.isMac()) {
            toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }

        // Focus on the toolbar counts as activating the tab, the same as focus on the tab itself.
        toolBar.addFocusListener(new ToolBarFocusListener(this));

        openItem = new ToolItem(toolBar, SWT.PUSH);
        openItem.setImage(IconRegistry.getIcon(IconKey.Open));
        openItem.setToolTipText("Open an analysis result");
        openItem.addSelectionListener(new OpenResultsListener(this));

        saveItem = new ToolItem(toolBar, SWT.PUSH);
        saveItem.setImage(IconRegistry.getIcon(IconKey.Save));
        saveItem.setToolTipText("Save the analysis result");
        saveItem.setEnabled(false);
        saveItem.addSelectionListener(new SaveResultsListener(this));

        // Add a spacer item.
        SwtHelper.createSpacerItem(toolBar, 16);

        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(IconRegistry.getIcon(IconKey.Run));
        runItem.setToolTipText("Run analysis");
        runItem.setText("Run analysis");
        runItem.addSelectionListener(new RunAnalysisListener(this, collection));

        SwtHelper.createSpacerItem(toolBar, 16);

        documentItem = new ToolItem(toolBar, SWT.PUSH);
        documentItem.setImage(IconRegistry.getIcon(IconKey.GenerateDocumentation));
        documentItem.setToolTipText("Generate documentation");
        documentItem.setText(documentItem.getToolTipText());
        documentItem.setEnabled(false);
        documentItem.addSelectionListener(new GenerateDocumentationListener(this));
    }

    /**
     * Disables every toolbar button while a run is in progress, so no second run, load or save can
     * start, then brings the progress card to the top.
     */
    final void showProgress() {
        openItem.setEnabled(false);
        saveItem.setEnabled(false);
        runItem.setEnabled(false);
        documentItem.setEnabled(false);
        cardLayout.topControl = progressPanel;
        contentArea.layout(true);
    }

    /**
     * Puts the input page back, with the actions it had before the run, after a run that ended
     * without a result.
     */
    public final void showInput() {
        if (isDisposed()) {
            return;
        }
        openItem.setEnabled(true);
        runItem.setEnabled(true);
        // Re-enables Cancel, which showResult disables, so the next run's progress panel starts
        // with it usable.
        progressPanel.cancelButton.setEnabled(true);
        cardLayout.topControl = inputPanel;
        contentArea.layout(true);
    }

    /**
     * Run stays disabled while results are on screen; Open, Save and Generate documentation become
     * available.
     */
    private void showResults() {
        openItem.setEnabled(true);
        saveItem.setEnabled(true);
        runItem.setEnabled(false);
        documentItem.setEnabled(true);
        cardLayout.topControl = resultsPanel;
        contentArea.layout(true);
    }

    /**
     * Lets the user pick a result file and loads it through the controller; on success a fresh
     * results panel shows it. A cancelled chooser returns null and nothing happens.
     */
    final void openResults() {
        // Display a file chooser.
        File file = SwtHelper.chooseFileDialog(
                getShell(),
                "Open analysis results",
                Optional.of(new String[] { "*.3tse", "*" }),
                Optional.of(new String[] {"Schema Explorer Results (*.3tse)", "All files" }),
                Optional.empty());
        if (null == file) {
            return;
        }

        // Display and shell are captured now, so the completion callback need not ask the tab for
        // them.
        Display display = getShell().getDisplay();
        Shell shell = getShell();
        String fileName = file.getName();

        appWindow.loadResults(file.getParent(), fileName, (BiConsumer<AnalysisModel, Throwable>) (result, error) -> {

            // The load may finish after the tab or its display has been disposed; the result is
            // then dropped.
            if (isDisposed()) {
                return;
            }
            if (getDisplay().isDisposed()) {
                return;
            }

            // Widget work is handed to the UI thread, where tab and shell are checked again
            // because either may be disposed before the runnable runs.
            display.asyncExec(() -> {
                if (isDisposed() || shell.isDisposed()) {
                    return;
                }

                if (null == result) {
                    MessageDialogs.showException(shell, "Open Results", "Couldn't open analysis results from " + fileName, error);
                } else {
                    // The collection's connection is released once a file result takes over the
                    // tab, and a new results panel replaces the old one rather than reusing it.
                    optionalCollection().ifPresent(collection -> collection.releaseConnection(appWindow.getConnectionManager()));
                    resultsPanel.dispose();
                    resultsPanel = new ResultsPanel(AnalysisTab.this);
                    showResults();
                    showResult(result);

                    // Example: a result for database shop and collection orders titles the tab
                    // Schema: shop.orders.
                    getTabItem().setText("Schema: " + result.getDatabaseName() + "." + result.getCollectionName());
                }

            });
        });
    }

    /**
     * Proposes the result's stored file name, or database_collection.3tse when it has none (shop
     * and orders give shop_orders.3tse), starting in the result's stored path; a cancelled dialog
     * returns null and nothing is saved.
     */
    final void saveResults() {
        String fileName = resultsPanel.analysisResult.getFileName();
        if (fileName.isEmpty()) {
            fileName = resultsPanel.analysisResult.getDatabaseName() + "_" + resultsPanel.analysisResult.getCollectionName() + ".3tse";
        }

        // Display a file save dialog.
        String resultFileName = SwtHelper.saveFileDialog(
                getShell(),
                "Save analysis results",
                true,
                new String[] { "*.3tse", "*" },
                Optional.of(new String[] {"Schema Explorer Results (*.3tse)", "All files" }),
                Optional.of(fileName),
                Optional.of(resultsPanel.analysisResult.getFilePath()));
        if (null == resultFileName) {
            return;
        }

        // The chosen path is split into folder and name because the controller takes them
        // separately.
        File resultFile = new File(resultFileName);

        fileName = resultFile.getName();
        String filePath = resultFile.getParent();

        appWindow.saveResults(resultsPanel.analysisResult, filePath, fileName, getShell());
    }

    /**
     * Shows a query message while current is 0 and a count after that, grouped with US separators,
     * for example 12500 of 100000 becomes Progress: 12,500 of 100,000. Does nothing once the tab
     * or panel is gone.
     */
    public void updateProgress(final int current, final long limit) {
        if (isDisposed() || SwtHelper.isWidgetNullOrDisposed(progressPanel)) {
            return;
        }

        if (current == 0) {
            progressPanel.setMessage("Running query (this may take a while, especially if random documents are sampled) ...");
        } else {
            progressPanel.setMessage("Progress: " + NumberFormat.getNumberInstance(Locale.US).format(current) + " of " + NumberFormat.getNumberInstance(Locale.US).format(limit));
        }

        // A limit of 0 or less leaves the bar unchanged, which avoids a division by zero.
        if (limit > 0) {
            // Multiplying by 100L keeps the product in a long: 12500 of 100000 gives 1250000 /
            // 100000 = 12, and a count past the limit, 1200 of 1000, would give 120 and is capped
            // at 100.
            final int progress = Math.min(100, (int)(current * 100L / limit));
            progressPanel.setProgress(progress);
        }
    }

    /**
     * Fills the current results panel and switches to it; a null result is only logged and the tab
     * stays on its current card.
     */
    public void showResult(final AnalysisModel result) {
        if (isDisposed()) {
            return;
        }

        if (null == result) {
            Logger.error("Can't show analysis result - it's null");
            return;
        }

        // The run is over, so Cancel is disabled and the bar filled; showInput enables Cancel
        // again.
        progressPanel.cancelButton.setEnabled(false);
        progressPanel.progressBar.setSelection(100);

        resultsPanel.setResult(result);
        showResults();
        // Outside Linux the results view takes focus; on Linux the panel is packed and redrawn
        // instead.
        if (!Platform.isLinux()) {
            resultsPanel.resultsView.setFocus();
        } else {
            resultsPanel.pack();
            resultsPanel.getParent().redraw();

            // Lay out again once pending events have been processed.
            resultsPanel.getDisplay().asyncExec(() -> resultsPanel.getParent().layout(true, true)
            );
        }
    }

    /**
     * Uses the collection's color when there is a collection and defaultColor otherwise.
     */
    @Override
    public Color getColor() {
        return optionalCollection()
                .map(collection -> colorOf(collection))
                .orElse(defaultColor);
    }

    public static Color colorOf(final AnalysisRoot collection) {
        return collection.getColor();
    }

    public void onActivated() {
        appWindow.runCompletionCallback();
    }

    /**
     * A progress card on top means a run is still going, so the controller is asked to cancel this
     * tab's task.
     */
    private void onDispose() {
        optionalCollection().ifPresent(collection -> collection.releaseConnection(appWindow.getConnectionManager()));

        if (cardLayout.topControl == progressPanel) {
            appWindow.cancelTask(this);
        }
    }

    /**
     * Releases the connection and clears the foreign-owned flag and the results panel, but leaves
     * the current card and the toolbar states as they are.
     */
    public void resetResults() {
        optionalCollection().ifPresent(collection -> collection.releaseConnection(appWindow.getConnectionManager()));
        connectionForeignOwned = false;

        resultsPanel.clear();

        getTabFolder().redraw();
    }

    /**
     * Null when there is no collection or when the collection has no connection.
     */
    @Override
    public MongoConnection getConnection() {
        return optionalCollection()
                .map(collection -> collection.getConnection().orElse(null))
                .orElse(null);
    }

    /**
     * True while the options page or the progress card is on top.
     */
    public boolean hasNoResults() {
        return cardLayout.topControl != resultsPanel;
    }

    @Override
    public String getDatabaseName() {
        return optionalCollection()
                .map(collection -> collection.getDatabaseName())
                .orElse(null);
    }

    @Override
    public String getCollectionName() {
        return optionalCollection()
                .map(collection -> collection.getCollectionName())
                .orElse(null);
    }

    private CTabFolder getTabFolder() {
        return getTabItem().getParent();
    }

    private void attachConnection(final MongoConnection connection, final boolean foreignOwned) {
        collection.attachConnection(null, connection, foreignOwned);
    }

    /**
     * Writes the keys that the restoring constructor reads back; the connectionId only while there
     * is a connection (there is none once a result has been opened from a file).
     */
    public final AnalysisTabDescriptor getSettings() {
        AnalysisTabDescriptor settings = new AnalysisTabDescriptor();

        // The selector and the options page each write their own entries into the same map before
        // the tab's keys are added.
        saveSelectorState(settings);
        saveInputPanelState(settings);

        settings.put("database", collection.getDatabaseName());
        settings.put("collectionOrView", collection.getCollectionName());
        settings.put("isView", collection.isView());
        settings.put("isConnectionForeignOwned", connectionForeignOwned);
        if (getConnection() != null) {
            // The server id is stored as text; the restoring constructor checks that this key is
            // present before asking for the connection.
            settings.put("connectionId", getConnection().getServerId().toString());
        }

        return settings;
    }

    private void saveSelectorState(AnalysisTabDescriptor state) {
        state.apply(schemaSelector);
    }

    protected void saveInputPanelState(final State state) {
        state.apply(inputPanel);
    }

    @Override
    public State getState() {
        return getSettings();
    }

}

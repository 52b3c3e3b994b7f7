/*
 * Runs one database comparison in the background and then shows its results, stacking a progress
 * view and a set of result tabs in one StackLayout so that only one shows at a time. The full
 * constructor builds the progress panel and then the result tabs, whose setup creates the comparer
 * and hands its run to the registry's executor. When that run ends, showResults moves to the UI
 * thread, fills the overview table and both detail views, and brings the result tabs to the front.
 * A restored tab shows a run-again notice and loads its connections later; rebuild builds the two
 * panels on demand, and saveState and the restore constructor share string keys.
 */
package t3.compare2;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import t3.compare.Comparison;
import t3.compare.model.ComparisonConfig;
import t3.compare.core.MatchStatistics;
import t3.compare.gui.model.SummaryRow;
import t3.compare.gui.run.ComparisonRun;
import t3.eldanex.actions.AppWindow;
import t3.utils.Platform;
import app.utils.connman.MongoConnection;
import app.utils.gui.EditorLifecycle;
import app.utils.gui.GuiConstants;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.appprops.AppProperties;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeFormatter;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.ComposablePanel;

/// UI control showing the progress and the results of a comparison
public final class EditorFactoryBase extends ComposablePanel implements EditorLifecycle {
    /**
     * Supplies the executor on which buildResultsTabs runs the comparison off the UI thread.
     */
    private final ComparisonExecutor parentRegistry;
    final ComparisonConfig configData;
    final String configName;
    /**
     * Not final: on the restore path both stay null until runWhenReady loads them from their saved
     * ids, and loadConnection may leave either one null.
     */
    MongoConnection sourceConnection;
    MongoConnection targetConnection;

    /**
     * Created only in buildResultsTabs, so a restored tab that was never rerun has none;
     * cancelComparison checks for that.
     */
    Comparison comparer;
    Label sourceCollectionLabel;
    Label sourceServerLabel;
    Label sourceFilterLabel;
    Label targetCollectionLabel;
    Label targetServerLabel;
    Label targetFilterLabel;
    Label configSummaryLabel;

    Label progressCountLabel;
    Label progressDetailLabel;
    Label matchFieldsLabel;
    Label compareFieldsLabel;

    Label statusLabel;
    Button cancelButton;

    Button runAgainButton;

    private static final String TAB_ID = "CompareResultsTab";

    /**
     * Compared with stackLayout.topControl to tell whether a comparison is still running.
     */
    private t3.utils.widgets.TabContainer progressPanel;
    /**
     * Its topControl holds whichever of the restore notice, progressPanel or resultsTabs is
     * currently showing.
     */
    private StackLayout stackLayout;

    ProgressBar progressBar;

    private t3.utils.widgets.TabContainer resultsTabs;
    private Composite overviewPanel;
    private TableViewer overviewViewer;
    private Table overviewTable;

    private t3.compare.docs.editor.DocsEditor differencesView;
    private t3.compare.compare2.view.ResultsComparePanel multipleMatchesView;

    /**
     * Written on the executor thread once the comparison returns, before showResults queues the
     * display work.
     */
    private ComparisonRun comparisonResult = null;

    /**
     * Read by isModified and isValid to decide whether to page the result tabs; reset puts it back
     * to TOP_LEVEL_TAB.
     */
    GuiConstants tabState = GuiConstants.TOP_LEVEL_TAB;

    /// Factory method. Creates a comparison results tab, initializes it and returns a reference to the new instance.
    public static EditorFactoryBase create(Composite composite, ComparisonConfig config, String configName, MongoConnection sourceConnection, MongoConnection targetConnection, ComparisonExecutor parentRegistry) {
        // The constructor has already built the panels and submitted the comparison, so initialize
        // runs against a fully built tab.
        var tab = new EditorFactoryBase(composite, config, configName, sourceConnection, targetConnection, parentRegistry);
        tab.initialize();
        return tab;
    }

    /// Constructor. Builds the progress panel and the results tabs and starts the comparison.
    /// @param parentRegistry The registry providing the executor that runs the comparison.
    /// @param configName The name of the configuration that we are running.
    /// @param config The config to run; a copy of it is kept.
    private EditorFactoryBase(Composite parent, ComparisonConfig config, String configName, MongoConnection sourceConnection, MongoConnection targetConnection, ComparisonExecutor parentRegistry) {
        super(parent, SWT.NONE);
        this.parentRegistry = parentRegistry;
        this.configData = config.copy();
        this.configName = configName;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;

        stackLayout = new StackLayout();
        setLayout(stackLayout);

        // Order matters: buildResultsTabs sets the maximum of progressBar, writes statusLabel and
        // makes progressPanel the top control, so the progress panel must exist first.
        buildProgressPanel();
        buildResultsTabs();

        // Disposing the tab while progressPanel is still on top, that is before showResults has
        // swapped in the results, cancels the comparison; once results show, disposal cancels
        // nothing.
        addDisposeListener(event -> {
            if (stackLayout.topControl == progressPanel) {
                Logger.debug("Cancelling comparison");
                comparer.cancel();
            }
        });
    }

    /// Construct from a selected comparison config. Shows only an info message and a button to run the comparison again.
    private EditorFactoryBase(Composite parent, ComparisonConfig config, String configName, ComparisonExecutor parentRegistry) {
        super(parent, SWT.NONE);
        this.parentRegistry = parentRegistry;

        configData = config.copy();
        this.configName = configName;

        stackLayout = new StackLayout();
        setLayout(stackLayout);

        // Only the notice is built here; no comparer, progress panel or result tabs exist until
        // rebuild runs.
        buildRestorePanel();
        finishBuild();
    }

    /// This constructor supports restoring a comparison results tab from state.
    EditorFactoryBase(CompareResultsTabDescriptor descriptor, StateParams params) {
        // Reads the config and the name under the same keys that saveState writes; the key
        // spelling comparisionConfigData must match in both places, or restore gets null.
        this((Composite) params.get("parent"), (ComparisonConfig) descriptor.get("comparisionConfigData"), (String) descriptor.get("configName"),
                AppWindow.current().createCompareHost());

        // The connections are resolved later through runWhenReady, so both fields are still null
        // right after construction; they must be loaded before a rebuild starts a comparison with
        // them.
        runWhenReady(() -> {
            sourceConnection = loadConnection(descriptor, "sourceConnectionId");
            targetConnection = loadConnection(descriptor, "targetConnectionId");
        });

        layout(true, true);
    }

    /// Construct a UI that shows a "rerun comparison" button.
    private void buildRestorePanel() {
        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(LayoutBuilder.create().build());
        composite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // This empty label grabs space in both directions; together with the spacer added last, it
        // shares the spare height so the icon, text and button sit between two gaps.
        new Label(composite, SWT.NONE).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label icon = new Label(composite, SWT.NONE);
        icon.setImage(IconRegistry.getIcon(IconKey.Info));
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(icon);

        var infoLabel = new Label(composite, SWT.WRAP);
        infoLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        infoLabel.setAlignment(SWT.CENTER);
        infoLabel.setText("Session restore did not save the results of the current comparison as the original data set may be too large or outdated. You may run this comparison again to display updated results.");

        infoLabel.pack();

        runAgainButton = new Button(composite, SWT.PUSH);
        runAgainButton.setLayoutData(LayoutDataBuilder.createButton().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
        runAgainButton.setText("Run comparison again");
        runAgainButton.setEnabled(true);
        runAgainButton.addSelectionListener(new StartButtonListener(this));

        composite.layout();
        // Makes the notice the visible child of the StackLayout.
        stackLayout.topControl = composite;

        // Trailing spacer that shares the spare height with the first one.
        new Label(composite, SWT.NONE).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    /// Stops a running comparison; the results shown so far stay.
    public void cancelComparison() {
        // A restored tab that was never rerun has no comparer, so there is nothing to cancel.
        if (comparer != null) {
            comparer.cancel();
        }
    }

    /// Lays out the widgets just built.
    private void finishBuild() {
        // layout(true, true) lays out this panel and all its descendants again and drops cached
        // sizes, so newly added widgets get measured.
        layout(true, true);
    }

    /// Recreate the display widgets for refresh session.
    final void rebuild() {
        // Reuses the existing stackLayout; buildResultsTabs makes progressPanel its top control,
        // which hides the restore notice, and starts a new comparison with the connections as they
        // are now.
        buildProgressPanel();
        buildResultsTabs();
        // Registers the same cancel-on-dispose listener as the full constructor, since the restore
        // constructor registered none.
        addDisposeListener(event -> {
            if (stackLayout.topControl == progressPanel) {
                Logger.debug("Cancelling comparison");
                comparer.cancel();
            }
        });
        setLayout(stackLayout);
    }

    /// Construct the panel shown while the comparison is running
    private void buildProgressPanel() {
        progressPanel = new t3.utils.widgets.TabContainer(this, true);
        Composite progressComposite = new Composite(progressPanel, SWT.NONE);
        progressComposite.setLayout(LayoutBuilder.create().build());

        Composite configComposite = new Composite(progressComposite, SWT.NONE);
        configComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        // Two columns, so each caption label is followed by the value label it describes.
        configComposite.setLayout(LayoutBuilder.createGrid().columns(2).equalWidth(false).build());

        new Label(configComposite, SWT.NONE).setText("Configuration:");
        configSummaryLabel = new Label(configComposite, SWT.NONE);
        configSummaryLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        new Label(configComposite, SWT.NONE).setText("Source server:");
        sourceServerLabel = new Label(configComposite, SWT.NONE);
        sourceServerLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        new Label(configComposite, SWT.NONE).setText("Source collection:");
        sourceCollectionLabel = new Label(configComposite, SWT.NONE);
        sourceCollectionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        new Label(configComposite, SWT.NONE).setText("Source filter query:");
        sourceFilterLabel = new Label(configComposite, SWT.NONE);
        sourceFilterLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        new Label(configComposite, SWT.NONE).setText("Target server:");
        targetServerLabel = new Label(configComposite, SWT.NONE);
        targetServerLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        new Label(configComposite, SWT.NONE).setText("Target collection:");
        targetCollectionLabel = new Label(configComposite, SWT.NONE);
        targetCollectionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        new Label(configComposite, SWT.NONE).setText("Target filter query:");
        targetFilterLabel = new Label(configComposite, SWT.NONE);
        targetFilterLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        new Label(configComposite, SWT.NONE).setText("Match fields:");
        matchFieldsLabel = new Label(configComposite, SWT.NONE);
        matchFieldsLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        new Label(configComposite, SWT.NONE).setText("Compare fields:");
        compareFieldsLabel = new Label(configComposite, SWT.NONE);
        compareFieldsLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        // Set up progress bar stuff
        Composite buttonComposite = new Composite(progressComposite, SWT.NONE);
        buttonComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        buttonComposite.setLayout(LayoutBuilder.create().spacing(5, 5).build());

        progressCountLabel = new Label(buttonComposite, SWT.NONE);
        progressCountLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        progressCountLabel.setAlignment(SWT.CENTER);

        progressDetailLabel = new Label(buttonComposite, SWT.NONE);
        progressDetailLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        progressDetailLabel.setAlignment(SWT.CENTER);

        statusLabel = new Label(buttonComposite, SWT.NONE);
        statusLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        statusLabel.setText("Comparing collections");
        statusLabel.setAlignment(SWT.CENTER);

        // Only the minimum is fixed here; buildResultsTabs sets the maximum.
        progressBar = new ProgressBar(buttonComposite, SWT.SMOOTH | SWT.HORIZONTAL);
        progressBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        progressBar.setMinimum(0);

        cancelButton = new Button(buttonComposite, SWT.PUSH);
        cancelButton.setLayoutData(LayoutDataBuilder.create().grab(false, false).align(SWT.CENTER, SWT.CENTER).build());
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new CancelButtonListener(this));
        // Empty composite that grabs the remaining space below the progress controls.
        new Composite(progressComposite, SWT.NONE).setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        // The whole progress view is the single tab item named Working.
        progressPanel.addItem("Working", progressComposite);

        finishBuild();
    }

    /// Construct the results tab set and start the comparison in the background
    private void buildResultsTabs() {
        // Created behind the progress panel; it stays hidden until showResults makes it the top
        // control.
        resultsTabs = new t3.utils.widgets.TabContainer(this, false);
        Composite overviewTab = buildOverviewTab(resultsTabs);
        resultsTabs.addItem("Overview", overviewTab);

        Composite compareTab = buildDifferencesTab(resultsTabs);
        resultsTabs.addItem("Differences", compareTab);

        Composite multiTab = buildMultipleMatchesTab(resultsTabs);
        resultsTabs.addItem("Multiple Matches (n:m)", multiTab);

        // On Windows the three result panels get the system widget background colour explicitly.
        if (Platform.isWindows()) {
            overviewPanel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            multipleMatchesView.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            differencesView.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        }

        resultsTabs.addSelectionListener(new TabSelectionListener(this));
        resultsTabs.layout();

        // The maximum is this fixed value and is not derived from any document count.
        int totalDocuments = 5120;
        progressBar.setMaximum(totalDocuments);

        // A new comparer is created on every build, so a rebuild never reuses an earlier run; the
        // progress listener is attached before the run is submitted.
        comparer = new t3.compare.MongoComparison(getShell());
        comparer.addListener(new ProgressReporter(this));

        // Goes on top before the task is submitted, so the dispose listener can cancel from the
        // first moment.
        stackLayout.topControl = progressPanel;
        layout();

        // Runs on the registry's executor, not the UI thread. It runs the comparer against the
        // clients of both connections, wraps the results in a ComparisonRun, calls start on it and
        // lets showResults hand the widget work back to the UI thread. Both connections must be
        // non-null here.
        parentRegistry.getExecutor().execute(() -> {
            var comparisonResults = comparer.run(configData, sourceConnection.getMongoClient(), targetConnection.getMongoClient());
            comparisonResult = new ComparisonRun(comparisonResults);
            comparisonResult.start();
            showResults(comparisonResult);
        });

        statusLabel.setText("Waiting to run...");
        // Selects the Working tab, the only item of the progress panel.
        progressPanel.setSelection(0);
        finishBuild();
    }

    /// Create the overview tab with its property/value table
    private Composite buildOverviewTab(Composite resultsTabs) {
        overviewPanel = new Composite(resultsTabs, SWT.NONE);
        overviewTable = (Table) WidgetFactory.fullTable.createWidget(overviewPanel);
        overviewTable.addFocusListener(new TableFocusListener(this));

        TableColumn column = new TableColumn(overviewTable, SWT.NONE);
        column.setText("Property");

        TableColumn column1 = new TableColumn(overviewTable, SWT.NONE);
        column1.setText("Value");

        TableColumnLayout colLayout = new TableColumnLayout();
        // Weights 1 and 2 split the table width into one third for Property and two thirds for
        // Value; for example, 300 px becomes 100 and 200.
        colLayout.setColumnData(column, new ColumnWeightData(1));
        colLayout.setColumnData(column1, new ColumnWeightData(2));

        overviewPanel.setLayout(colLayout);
        overviewViewer = new TableViewer(overviewTable);
        var columnViewer1 = new TableViewerColumn(overviewViewer, column);
        columnViewer1.setLabelProvider(new ColumnTextProvider(this));

        var colViewer2 = new TableViewerColumn(overviewViewer, column1);
        colViewer2.setLabelProvider(new ColumnValueProvider(this));
        // ArrayContentProvider lets showResults pass its List of SummaryRow straight to setInput;
        // the two label providers then draw the cells of each row.
        overviewViewer.setContentProvider(ArrayContentProvider.getInstance());

        return overviewPanel;
    }

    private Composite buildDifferencesTab(Composite resultTabs) {
        differencesView = new ResultsTabCompact(this, resultTabs, true);
        differencesView.setSourceConnection(sourceConnection);
        differencesView.setTargetConnection(targetConnection);
        // The same initial document limit is set again in showResults once the results arrive.
        differencesView.setDocumentLimit(0, AppProperties.getInstance().getInitNumDocsInDocsView());
        return differencesView;
    }

    private Composite buildMultipleMatchesTab(Composite resultsTabs) {
        multipleMatchesView = new ResultsCompareAdapter(this, sourceConnection, targetConnection, resultsTabs, this);
        return multipleMatchesView;
    }

    @Override
    public void dispose() {
        Logger.debug("disposing comparison result tab");
        // differencesView is null on a restored tab whose panels were never built, so it is
        // disposed only when it exists.
        if (differencesView != null) {
            differencesView.dispose();
        }
        super.dispose();
    }

    /// Display the results of an executed comparison
    private void showResults(ComparisonRun comparisonRun) {

        // Called on the executor thread; returns at once if the tab was closed while the
        // comparison ran.
        if (isDisposed()) {
            return;
        }

        // Widget work has to run on the UI thread, so it is queued with asyncExec; the tab can be
        // disposed between queuing and running, hence the second check.
        getDisplay().asyncExec(() -> {
            if (this.isDisposed()) {
                return;
            }

            var result = comparisonRun.getResult();
            List<SummaryRow> overviewData = new ArrayList<>();

            // Rows appear in the overview table in the order they are added here.
            overviewData.add(new SummaryRow("Comparison", configName));
            overviewData.add(new SummaryRow("Comparison started", DateFormats.dateTimeFormat().format(result.getStartTime().atZone(ZoneOffset.systemDefault()))));
            // The finish and duration rows appear only when the result has an end time, with a
            // label that depends on isCancelled; a start 150 seconds before the end gives
            // TimeFormatter a Duration of 150 seconds.
            if (result.getEndTime() != null) {
                overviewData.add(new SummaryRow(result.isCancelled() ? "Comparison cancelled at" : "Comparison finished", DateFormats.dateTimeFormat().format(result.getEndTime().atZone(ZoneOffset.systemDefault()))));
                overviewData.add(new SummaryRow("Duration", TimeFormatter.format(Duration.between(result.getStartTime(), result.getEndTime()))));
            }
            overviewData.add(new SummaryRow("# Source documents analyzed", "" + result.getSourceCount()));
            overviewData.add(new SummaryRow("# Target documents analyzed", "" + result.getTargetCount()));

            // A row with an empty property and value is a blank separator between groups.
            overviewData.add(new SummaryRow("", ""));
            overviewData.add(new SummaryRow("# Identical documents", "" + result.getIdenticalCount()));
            // The differing and unmatched counts are list sizes from the ComparisonRun, while the
            // identical and missing-field counts come from the raw result.
            overviewData.add(new SummaryRow("# Differing documents", "" + comparisonRun.getDifferences().size()));
            overviewData.add(new SummaryRow("# Documents with no target match", "" + comparisonRun.getUnmatchedSourceDocs().size()));
            // countMatchPairs returns a pair whose first value is shown as the source-side
            // multiple-match count and whose second is shown as the target-side count.
            var matchPairs = MatchStatistics.countMatchPairs(result.getMultipleMatches());
            overviewData.add(new SummaryRow("# Source documents with multiple target matches", "" + matchPairs.getFirst()));
            overviewData.add(new SummaryRow("# Source documents with missing match fields", "" + result.getSourceMissingFields()));
            overviewData.add(new SummaryRow("# Documents with no source match", "" + comparisonRun.getUnmatchedTargetDocs().size()));
            overviewData.add(new SummaryRow("# Target documents with multiple source matches", "" + matchPairs.getSecond()));
            overviewData.add(new SummaryRow("# Target documents with missing match fields", "" + result.getTargetMissingFields()));

            overviewData.add(new SummaryRow("", ""));
            var config = result.getConfig();
            var sourceLoc = config.getSourceLocation();
            var targetLoc = config.getTargetLocation();
            // The namespace is the database and the collection joined by a dot; db1 and orders
            // give db1.orders.
            String sourceNS = result.getConfig().getSourceLocation().getDatabase() + "." + result.getConfig().getSourceLocation().getCollection();
            overviewData.add(new SummaryRow("Source connection", sourceConnection.getConnectionInfo().getName()));
            overviewData.add(new SummaryRow("Source server", sourceConnection.getConnectionInfo().toShortString()));
            overviewData.add(new SummaryRow("Source collection", sourceNS));
            // Line breaks are removed and tabs become spaces so that the query fits on one table
            // row; {a:1,\n\tb:2} becomes {a:1, b:2}.
            overviewData.add(new SummaryRow("Source filter query", result.getConfig().getSourceLocation().getFilter().replace("\n", "").replace("\r", "").replace("\t", " ")));
            overviewData.add(new SummaryRow("Source projection", result.getConfig().getSourceLocation().getProjection().replace("\n", "").replace("\r", "").replace("\t", " ")));

            String targetNS = result.getConfig().getTargetLocation().getDatabase() + "." + result.getConfig().getTargetLocation().getCollection();
            overviewData.add(new SummaryRow("", ""));
            overviewData.add(new SummaryRow("Target connection", targetConnection.getConnectionInfo().getName()));
            overviewData.add(new SummaryRow("Target server", targetConnection.getConnectionInfo().toShortString()));
            overviewData.add(new SummaryRow("Target collection", targetNS));
            overviewData.add(new SummaryRow("Target filter query", result.getConfig().getTargetLocation().getFilter().replace("\n", "").replace("\r", "").replace("\t", " ")));
            overviewData.add(new SummaryRow("Target Projection", result.getConfig().getTargetLocation().getProjection().replace("\n", "").replace("\r", "").replace("\t", " ")));

            overviewData.add(new SummaryRow("", ""));
            overviewData.add(new SummaryRow("Match fields", config.getMatchFields()));
            overviewData.add(new SummaryRow("Compare fields", config.getCompareFields()));

            // Both detail views are filled before resultsTabs becomes the top control.
            differencesView.setLocations(sourceLoc, targetLoc);
            differencesView.setConfig(config);
            differencesView.setDifferenceStats(result.getDiffStats());
            overviewViewer.setInput(overviewData);

            differencesView.setStatistics(comparisonRun.getMatchStats());

            differencesView.setDocumentLimit(0, AppProperties.getInstance().getInitNumDocsInDocsView());

            multipleMatchesView.setMatchPairs(result.getMultipleMatches());

            // From here on the dispose listener no longer cancels, because progressPanel is no
            // longer on top.
            stackLayout.topControl = resultsTabs;
            // On Linux the tabs are packed, the parent is redrawn and a full layout of the parent
            // is queued for a later UI-loop pass; on other platforms a single layout of this panel
            // is done.
            if (Platform.isLinux()) {
                // Extra layout pass on Linux
                resultsTabs.pack();
                resultsTabs.getParent().redraw();
                resultsTabs.getDisplay().asyncExec(() -> resultsTabs.getParent().layout(true, true));
            } else {
                layout();
            }
        });
    }

    public MongoConnection getSourceConnection() {
        return sourceConnection;
    }

    public MongoConnection getTargetConnection() {
        return targetConnection;
    }

    /// The comparison config data for this tab.
    public ComparisonConfig getComparisonConfig() {
        return configData;
    }

    @Override
    public void reset() {
        tabState = GuiConstants.TOP_LEVEL_TAB;
    }

    /// Pages forward through the results tabs when they are active; returns false when not handled here.
    @Override
    public boolean isModified() {
        if (this.isDisposed()) {
            return false;
        }

        // Returns true for every state other than TOP_LEVEL_TAB, but pages only when the state is
        // RESULTS_TAB.
        if (tabState == GuiConstants.TOP_LEVEL_TAB) {
            return false;
        } else if (tabState == GuiConstants.RESULTS_TAB) {
            resultsTabs.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
        return true;
    }

    /// Pages backward through the results tabs when they are active; returns false when not handled here.
    @Override
    public boolean isValid() {
        if (this.isDisposed()) {
            return false;
        }

        // Same state rules as isModified, paging the other way.
        if (tabState == GuiConstants.TOP_LEVEL_TAB) {
            return false;
        } else if (tabState == GuiConstants.RESULTS_TAB) {
            resultsTabs.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }
        return true;
    }

    public final CompareResultsTabDescriptor saveState() {
        // The keys written here are the ones that the restore constructor and loadConnection read
        // back; renaming either side breaks restore.
        var copy = new CompareResultsTabDescriptor();

        // A null name or config is left out instead of being stored as null.
        if (configName != null) {
            copy.put("configName", configName);
        }
        if (configData != null) {
            copy.put("comparisionConfigData", configData);
        }

        writeState(copy);
        saveConnectionIds(copy);

        return copy;
    }

    private void saveConnectionIds(State state) {
        if (sourceConnection != null) {
            // Stored as the string form of the server id; loadConnection parses it back with
            // UUID.fromString, so it must be a valid UUID string.
            state.put("sourceConnectionId", sourceConnection.getServerId().toString());
        }

        if (targetConnection != null) {
            state.put("targetConnectionId", targetConnection.getServerId().toString());
        }
    }

    /**
     * Resolves one saved connection id and is called once per side, so a null result for the
     * source still lets the target load.
     */
    private MongoConnection loadConnection(State state, String key) {
        // The stored value must be a UUID string; a malformed one makes UUID.fromString throw
        // IllegalArgumentException. A missing one is treated like a missing connection.
        String storedId = (String) state.get(key);
        if (storedId == null) {
            disableTree();
            return null;
        }
        UUID uuid = UUID.fromString(storedId);
        var connection = AppWindow.current().getController().getOrOpenConnection(uuid, false);
        if (connection != null) {
            return connection;
        } else {
            disableTree();
            return null;
        }
    }

    @Override
    public State getState() {
        // The state saved for the session is the descriptor that saveState builds.
        return saveState();
    }
}

/*
 * Shows a spinner while a worker thread reads clipboard text and parses it as an aggregation or
 * find query, depending on the model's source type. A successful parse is stored in the model.
 * Back on the UI thread, the spinner stops, the model is marked loaded and single-source, and the
 * matching query page is filled and shown. A failed parse shows the clipboard error page instead.
 * loadToken ties each result to the run that produced it, so only the newest run may change pages.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.aggregation.AggregationScriptParser;
import t3.utils.NamedThread;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionView;
import t3.utils.bookmarks.FindQueryParser;
import t3.utils.export.ClipboardSource;
import t3.utils.export.wizard.ExportModel;
import t3.utils.export.wizard2.ExportSourceType;
import app.utils.gui.AnimatedGifWidget;
import app.utils.gui.LoadingIndicatorBuilder;
import app.utils.gui.SpinnerSize;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class ClipboardLoadingPage extends BaseWizardPage {

    protected ExportModel model;
    /**
     * Snapshot of model.sourceType taken when parsing starts; the worker thread reads this copy.
     */
    private ExportSourceType queryType;
    private AnimatedGifWidget spinner;
    /**
     * Start time in milliseconds of the newest parse run, or -1 before any run. It is volatile
     * because worker threads write it and the UI thread reads it. A run whose start time no longer
     * matches is stale.
     */
    private volatile long loadToken = -1;

    public ClipboardLoadingPage(ExportModel model) {
        super("clipboard_loading_page");
        setTitle("Reading from clipboard");
        setDescription("Studio 3T is reading the contents of your clipboard");

        this.model = model;
    }

    @Override
    public void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.create().margins(0,0).build());
        parent.setLayout(LayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        final Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        mainArea.setLayout(LayoutBuilder.create().padding(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());

        // createLoadingPanel also calls setControl, so buildContent does not set the control
        // itself.
        createLoadingPanel(mainArea);
    }

    private void createLoadingPanel(Composite parent) {
        final Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayout(LayoutBuilder.create().spacing(20,8).margins(0,0).build());
        mainArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Composite spinnerArea = new Composite(mainArea, SWT.NONE);
        spinnerArea.setLayout(LayoutBuilder.create().margins(0,0).build());
        spinnerArea.setLayoutData(LayoutDataBuilder.create().grab(true,true).alignment(SWT.CENTER, SWT.BOTTOM).build());
        spinner = LoadingIndicatorBuilder.create(spinnerArea, SWT.NONE).buildSized(SpinnerSize.Spinner32x32);
        spinnerArea.layout();

        // Added to parent, beside the spinner panel rather than inside it.
        final Composite label = new Composite(parent, SWT.NONE);
        label.setLayout(LayoutBuilder.create().spacing(0,0).margins(0,0).build());
        label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label statusMessage = new Label(label, SWT.NONE);
        statusMessage.setText("Scanning clipboard content");
        statusMessage.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(SWT.CENTER, SWT.TOP).build());

        final Label waitMessage = new Label(label, SWT.NONE);
        waitMessage.setText("Please wait...");
        waitMessage.setLayoutData(LayoutDataBuilder.create().grab(true,true).alignment(SWT.CENTER, SWT.TOP).build());

        setControl(parent);
    }

    /**
     * Must run after buildContent, because it uses spinner. The wizard must hold pages named
     * aggregate_query_page, find_query_page and clipboard_error_page for the later lookups.
     */
    public void startParsing() {
        queryType = model.sourceType;
        spinner.startAnimation();

        new NamedThread(() -> {
            final long currentTimeMillis = System.currentTimeMillis();
            loadToken = currentTimeMillis;

            String query = ClipboardSource.fromActiveShell().readText();

            final long diff = System.currentTimeMillis() - currentTimeMillis;

            // Pads each run to at least one second so the spinner is seen. A read taking 300 ms
            // sleeps 700 ms, and one taking 1200 ms does not sleep. An interrupt only ends the
            // wait early.
            if (diff < 1000) {
                try {
                    Thread.sleep(1000 - diff);
                } catch (InterruptedException ignored) {
                }
            }

            try {
                // A null queryType throws here and, like any parse failure, leads to the error
                // page.
                switch (queryType) {
                    case AGGREGATE_QUERY:
                        final AggregateQuery aggregateQuery = new AggregationScriptParser(query).buildAggregation();
                        // A null parse result is turned into an exception so it takes the same
                        // error path as a parser failure.
                        if (aggregateQuery == null) {
                            throw new Exception();
                        }
                        // Stored before the UI step, because the target page's loadFromModel reads
                        // the query from the model.
                        model.aggregateQuery = aggregateQuery;
                        runIfCurrentLoad(currentTimeMillis, () -> {
                            final AggregateQueryPage page = (AggregateQueryPage) getWizard().getPage("aggregate_query_page");
                            page.loadFromModel();
                            getContainer().showPage(page);
                        });
                        break;

                    case FIND_QUERY:
                        final CollectionView findQuery = FindQueryParser.parseFindQuery(query);
                        if (findQuery == null) {
                            throw new Exception();
                        }
                        model.findQuery = findQuery;
                        runIfCurrentLoad(currentTimeMillis, () -> {
                            final FindQueryPage page = (FindQueryPage) getWizard().getPage("find_query_page");
                            page.loadFromModel();
                            getContainer().showPage(page);
                        });
                        break;
                    // Any other source type ends the thread with no page change and the spinner
                    // still running.
                    default:
                        // Nothing to do
                }
            } catch (Exception e) {
                // Failures from a stale run are dropped, so they cannot replace the page chosen by
                // a newer run.
                if(loadToken != currentTimeMillis) {
                    return;
                }
                SwtHelper.runAsyncOnDefaultDisplay(() -> {
                    // Checked again on the UI thread, since the page may have been left or
                    // disposed while parsing ran.
                    if (!getControl().isDisposed() && isCurrentPage()) {
                        spinner.stopAnimation();
                        model.loaded = false;
                        getContainer().showPage(getWizard().getPage("clipboard_error_page"));
                    }
                });
            }
        }, "ClipboardLoadingPage::parse").start();
    }

    /**
     * Queues runnable on the UI thread. It runs only if no newer parse has started and this page
     * is still shown and not disposed. Just before it runs, the spinner is stopped and the model
     * is marked loaded and single-source.
     */
    private void runIfCurrentLoad(long loadStart, Runnable runnable) {
        SwtHelper.runAsyncOnDefaultDisplay(() -> {
            if (loadToken != loadStart) {
                return;
            }
            if (!getControl().isDisposed() && isCurrentPage()) {
                spinner.stopAnimation();
                model.loaded = true;
                model.singleSource = true;
                runnable.run();
            }
        });
    }

    /**
     * Stops the spinner as a side effect each time the wizard asks whether Back is allowed, then
     * keeps the base rule.
     */
    @Override
    public boolean canGoBack() {
        if(spinner != null) {
            spinner.stopAnimation();
        }
        return super.canGoBack();
    }

    @Override
    public boolean canFlipToNextPage() {
        // Next is never enabled here; the page moves on only through showPage after a finished
        // parse.
        return false;
    }
}

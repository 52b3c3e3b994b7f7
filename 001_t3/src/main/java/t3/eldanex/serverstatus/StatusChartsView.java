/*
 * Samples serverStatus on the admin database once per second and feeds each sample to five fixed
 * StatusChart models. It draws the chosen ones as JavaFX stacked area charts embedded in SWT
 * canvases. A UI-thread timer drives refresh, which runs the command on a background runner and
 * returns to the UI thread to store the sample. redrawCharts then copies the visible series'
 * points over to the JavaFX thread. rebuildCharts recreates the canvases whenever the set of
 * visible chart ids changes. The saved state keeps the connection id and the visible ids, and the
 * restoring constructor rebuilds from them.
 */
package t3.eldanex.serverstatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.Scene;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.utils.TextUtils;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.bson2.async.AsyncRunner;
import t3.utils.gui.chart.area.Series;
import t3.utils.gui.chart.area.StackedAreaChartView;
import t3.utils.gui.fx.pane.embed.swt.FxCanvas;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Charts of the server status, sampled from serverStatus once per interval while the view is
 * open. The visible charts are chosen in the chart selection dialog; each chart's context menu
 * shows or hides its series.
 */
public class StatusChartsView extends ComposablePanel
{
  /**
   * Type under which the view's state is saved, returned by StatusChartsState.getType.
   */
  private static final String TAB_TYPE = "ServerStatusCharts";
  /**
   * One value drives the timer period, the charts' interval and the note text.
   */
  private static final long INTERVAL_SECONDS = 1;

  /**
   * Raw list of StatusChart with ids 0 to 4 in display order, so every use casts.
   */
  final List charts = new ArrayList();
  /**
   * Ids of the charts to draw; all five at first, narrowed on restore, and read by rebuildCharts.
   */
  final List<Integer> visibleCharts = new ArrayList<>();

  private MongoConnection connection;
  private final Label note;
  private final Composite chartsPanel;
  /**
   * chartViews, shownCharts and canvases are parallel lists: index i in each refers to the same
   * drawn chart. They are cleared and refilled together only in rebuildCharts.
   */
  private final List<StackedAreaChartView> chartViews = new ArrayList<>();
  private final List<StatusChart> shownCharts = new ArrayList<>();
  private final List<FxCanvas> canvases = new ArrayList<>();
  /**
   * True while a serverStatus request is running; set and cleared only on the UI thread, so at
   * most one request is in flight.
   */
  private boolean sampling;

  /**
   * Order matters: the constructor creates chartsPanel, which rebuildCharts fills; then the
   * sampling loop starts.
   */
  public static StatusChartsView create(EditorContext parent, MongoConnection connection)
  {
    StatusChartsView view = new StatusChartsView(parent, connection);
    view.rebuildCharts();
    view.initialize();
    view.scheduleSample();
    return view;
  }

  /** Restores a saved view with its charts; it samples its connection once the session is back. */
  StatusChartsView(StatusChartsState state, StateParams params)
  {
    // Built without a connection, so the note says "No connection." until the deferred step below
    // runs.
    this((Composite) params.get("parent"), null);
    // The constructor put every id in the list, so this keeps only the saved ones; for example,
    // saved [1, 3] leaves Connections and Memory.
    visibleCharts.retainAll((List<?>) state.get("visibleCharts"));
    rebuildCharts();
    // Sampling starts even without a saved id; refresh then returns early on each tick because
    // connection is null.
    runWhenReady(() -> {
      if (state.get("connectionId") != null)
        setConnection(AppWindow.current().getController().getOrOpenConnection(UUID.fromString((String) state.get("connectionId")), false));
      scheduleSample();
    });
  }

  StatusChartsView(Composite parent, MongoConnection connection)
  {
    super(parent, SWT.NONE);

    charts.add(new StatusChart(0, "Operations", "Operations per second (opcounters).", Arrays.asList(
        new ChartSeries("Insert", "opcounters.insert", true), new ChartSeries("Query", "opcounters.query", true),
        new ChartSeries("Update", "opcounters.update", true), new ChartSeries("Delete", "opcounters.delete", true),
        new ChartSeries("Get More", "opcounters.getmore", true), new ChartSeries("Command", "opcounters.command", true))));
    charts.add(new StatusChart(1, "Connections", "Open and available connections.", Arrays.asList(
        new ChartSeries("Current", "connections.current", false),
        new ChartSeries("Available", "connections.available", false))));
    charts.add(new StatusChart(2, "Network", "Bytes received and sent per second.", Arrays.asList(
        new ChartSeries("Bytes In", "network.bytesIn", true), new ChartSeries("Bytes Out", "network.bytesOut", true)),
        (java.util.function.Function<Number, String>) x -> TextUtils.formatBytes(x),
        (java.util.function.Function<Number, String>) x -> TextUtils.formatBytes(x)));
    charts.add(new StatusChart(3, "Memory", "Resident and virtual memory in MB.", Arrays.asList(
        new ChartSeries("Resident", "mem.resident", false), new ChartSeries("Virtual", "mem.virtual", false))));
    charts.add(new StatusChart(4, "Queues", "Operations waiting for a lock.", Arrays.asList(
        new ChartSeries("Readers", "globalLock.currentQueue.readers", false),
        new ChartSeries("Writers", "globalLock.currentQueue.writers", false))));
    // Every chart gets the sampling interval, and every id starts visible, so a new view shows all
    // five charts.
    for (Object chart : charts)
    {
      ((StatusChart) chart).setInterval(INTERVAL_SECONDS, TimeUnit.SECONDS);
      visibleCharts.add(((StatusChart) chart).id);
    }

    setLayout(LayoutBuilder.create().margins(0, 0).build());
    Composite toolBar = new Composite(this, SWT.NONE);
    toolBar.setLayout(LayoutBuilder.create().numColumns(3).build());
    toolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    Button refresh = new Button(toolBar, SWT.PUSH);
    refresh.setText("Refresh");
    refresh.addSelectionListener(new RefreshListener(this));
    Button select = new Button(toolBar, SWT.PUSH);
    select.setText("Select Charts...");
    select.addListener(SWT.Selection, e -> new ChartSelectionDialog(this, getShell()).open());
    // The note must exist before setConnection, which writes its text.
    note = new Label(toolBar, SWT.NONE);
    setConnection(connection);

    // Created after the toolbar, so it sits below it and takes the remaining space.
    chartsPanel = new Composite(this, SWT.NONE);
    chartsPanel.setLayoutData(LayoutDataBuilder.createFilled().grab(true, true).build());
  }

  private void setConnection(MongoConnection connection)
  {
    this.connection = connection;
    note.setText(connection == null ? "No connection." : "Sampled every " + INTERVAL_SECONDS + " s.");
    note.requestLayout();
  }

  /** Reads the server status now and adds it to every chart. */
  public void refresh()
  {
    // A tick that comes while the previous request is still running is dropped rather than queued.
    if (connection == null || sampling || isDisposed())
      return;
    sampling = true;
    // Taken on the UI thread, because the callbacks run later, when the panel may already be
    // disposed.
    Display display = getDisplay();
    AsyncRunner.run(() -> {
      Document sample = connection.getDatabase("admin").runCommand(new Document("serverStatus", 1));
      display.asyncExec(() -> {
        // Cleared before the dispose check, so the flag never stays set after a completed request.
        sampling = false;
        if (isDisposed())
          return;
        // Every chart gets the sample, hidden ones too, so a chart shown later already has its
        // history.
        for (Object chart : charts)
          ((StatusChart) chart).addSample(sample);
        redrawCharts();
      });
    }, (Consumer<Throwable>) ex -> {
      // On failure the charts keep their old points, and the next tick tries again.
      Logger.warn(ex, "Failed to read the server status");
      display.asyncExec(() -> sampling = false);
    });
  }

  private void scheduleSample()
  {
    if (isDisposed())
      return;
    refresh();
    // Each call schedules the next one, so sampling continues every second until the dispose check
    // above ends the chain.
    getDisplay().timerExec((int) TimeUnit.SECONDS.toMillis(INTERVAL_SECONDS), this::scheduleSample);
  }

  /** Builds one chart per visible chart id. */
  void rebuildCharts()
  {
    // Old canvases are disposed first, since each rebuild creates new ones for the current visible
    // ids.
    for (FxCanvas canvas : canvases)
      canvas.dispose();
    canvases.clear();
    chartViews.clear();
    shownCharts.clear();
    // Two equal columns when more than one chart is visible; for example, three charts fill two
    // rows with one empty cell, and a single chart takes the full width.
    chartsPanel.setLayout(LayoutBuilder.create().numColumns(visibleCharts.size() > 1 ? 2 : 1)
        .equalWidth(true).build());

    for (Object element : charts)
    {
      StatusChart chart = (StatusChart) element;
      if (!visibleCharts.contains(chart.id))
        continue;
      FxCanvas canvas = new FxCanvas(chartsPanel, SWT.NONE);
      canvas.setLayoutData(LayoutDataBuilder.createFilled().grab(true, true).build());
      canvas.setMenu(createSeriesMenu(canvas, chart));
      StackedAreaChartView view = new StackedAreaChartView();
      canvases.add(canvas);
      chartViews.add(view);
      shownCharts.add(chart);
      // The JavaFX scene is built on the FX thread, then handed back to the SWT thread only while
      // the canvas is still alive.
      Platform.runLater(() -> {
        view.setTitle(chart.title);
        // The tooltip shows the series name above its value, formatted by the chart's
        // valueFormatter.
        view.setTooltipTextFactory((series, x, y) -> ((ChartSeries) series.getSeries()).name + "\n" + chart.valueFormatter.apply(series.getY()));
        Scene scene = new Scene(view.getChart());
        SwtHelper.asyncExecIfAlive(canvas, () -> canvas.setScene(scene));
      });
    }
    // Lays out the new canvases at once so they get their size before the first redraw.
    chartsPanel.layout(true, true);
    redrawCharts();
  }

  private Menu createSeriesMenu(FxCanvas canvas, StatusChart chart)
  {
    Menu menu = new Menu(canvas);
    for (Object element : chart.seriesList)
    {
      ChartSeries series = (ChartSeries) element;
      // One check item per series, starting from the series' current visibility.
      MenuItem item = new MenuItem(menu, SWT.CHECK);
      item.setText(series.name);
      item.setSelection(series.visible);
      item.addSelectionListener(new SeriesVisibilityListener(this, series, item));
    }
    return menu;
  }

  /** Shows the points collected so far of the visible series. */
  void redrawCharts()
  {
    for (int i = 0; i < chartViews.size(); i++)
    {
      StatusChart chart = shownCharts.get(i);
      // A LinkedHashMap keeps the series in seriesList order, so the stacking order stays the same
      // on every redraw.
      Map<String, List<Series>> points = new LinkedHashMap<>();
      for (Object element : chart.seriesList)
      {
        ChartSeries series = (ChartSeries) element;
        if (series.visible)
          points.put(series.name, new ArrayList<>((List<Series>) series.points));
      }
      StackedAreaChartView view = chartViews.get(i);
      Platform.runLater(() -> view.setSeries(points));
    }
  }

  @Override
  public State getState()
  {
    State state = new StatusChartsState();
    // A view without a connection saves no connectionId, and restoring it leaves the view
    // unconnected.
    if (connection != null)
      state.put("connectionId", connection.getServerId().toString());
    state.put("visibleCharts", new ArrayList<>(visibleCharts));
    return state;
  }

  /** The saved form of the view: its connection and its visible charts; it builds the view again. */
  static final class StatusChartsState extends State
  {
    StatusChartsState()
    {
    }

    StatusChartsState(Map map)
    {
      super(map);
    }

    @Override
    public int defaultVersion()
    {
      return 1;
    }

    @Override
    public String getType()
    {
      return TAB_TYPE;
    }

    @Override
    public ArchiveImportPage createAction(StateParams params)
    {
      // The params must provide "parent", which the restoring constructor casts to a Composite.
      return new StatusChartsView(this, params);
    }
  }
}

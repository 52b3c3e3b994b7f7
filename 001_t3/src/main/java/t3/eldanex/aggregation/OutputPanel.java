/*
 * Shows one output area: a bordered header with title, warning icon, status text and, for a
 * non-zero layoutMode, a collapse toolbar, above a swappable content view. showEmptyView,
 * showExecutionPlaceholder and showResults each dispose the current content, build its
 * replacement, set state, lay out again and ask the host to refresh its toolbar. The page size and
 * view type of a results view are kept across swaps, so the next results view reopens with them.
 * updateOutOfDateState switches the header and content between normal and out-of-date colors.
 * Subclasses supply title, placeholder text, stage and colors through the protected hooks.
 */
package t3.eldanex.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.actions.AppWindow;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.DisplayMode;
import app.utils.connman.MongoConnection;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.KeyBindingMap;
import t3.utils.docsview.liveview.LiveCursorView;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class OutputPanel extends Composite {
   /**
    * Which kind of content view is showing. It starts Empty and is changed only by the three show
    * methods.
    */
   private OutputState state;
   /**
    * True while the header is painted as out of date. It is flipped only by updateOutOfDateState
    * and reset by showEmptyView.
    */
   protected boolean outOfDate;
   /**
    * 0 means no toolbar; any other value is an SWT direction constant that picks the collapse
    * icon.
    */
   protected int layoutMode;
   protected Runnable refreshAction;
   protected Runnable rerunAction;
   protected AggregationComposite host;
   protected Stage stage;
   /**
    * Page size remembered from the last results view; 0 means none, so the application default
    * applies.
    */
   protected int cachedPageSize;
   /**
    * View type remembered from the last results view; null means the application default applies.
    */
   protected DisplayMode pageSource;
   protected Composite headerPanel;
   protected Label titleLabel;
   protected Label warningLabel;
   protected Label statusLabel;
   protected Composite contentView;
   /**
    * Title color taken before any change, so setEnabled(true) in a light theme can restore it.
    */
   protected Color defaultTextColor;
   protected ToolItem collapseItem;
   protected ToolBar toolBar;
   /**
    * Set when execution starts and later passed to the results view as its progress start time.
    */
   protected LocalDateTime lastRunTime;

   public OutputPanel(Composite parent, AggregationComposite host, Stage stage, int layoutMode, Runnable refreshAction, Runnable rerunAction) {
      super(parent, SWT.NONE);
      this.state = OutputState.Empty;
      this.host = host;
      this.stage = stage;
      this.refreshAction = refreshAction;
      this.rerunAction = rerunAction;
      this.layoutMode = layoutMode;
      this.buildLayout();
   }

   protected void buildLayout() {
      this.setLayout(
            LayoutBuilder.builder()
                  .spacing(0, 0)
                  .extendedMargins(0, 0, 0, 0)
                  .margins(0, 0)
                  .numColumns(1)
                  .build());

      // The header gets a fourth column only when the toolbar exists.
      this.headerPanel = new Composite(this, SWT.NONE);
      this.headerPanel.setLayoutData(
            LayoutDataBuilder.builder()
                  .align(SWT.FILL, SWT.TOP)
                  .grab(true, false)
                  .build());
      // The column count must match the number of header children, or the labels would wrap into a
      // second row.
      this.headerPanel.setLayout(
            LayoutBuilder.builder()
                  .extendedMargins(5, 5, 5, 5)
                  .margins(0, 0)
                  .numColumns(this.layoutMode == 0 ? 3 : 4)
                  .build());
      // Redrawn on every paint, with a gray border on all four sides of the header.
      this.headerPanel.addPaintListener(event ->
            SwtHelper.drawControlBorder(event.gc, this.headerPanel, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), true, true, true, true));

      this.titleLabel = new Label(this.headerPanel, SWT.NONE);
      this.titleLabel.setLayoutData(
            LayoutDataBuilder.builder()
                  .align(SWT.FILL, SWT.CENTER)
                  .grab(true, false)
                  .build());
      this.defaultTextColor = this.titleLabel.getForeground();

      this.warningLabel = new Label(this.headerPanel, SWT.NONE);
      this.warningLabel.setLayoutData(
            LayoutDataBuilder.builder()
                  .align(SWT.CENTER, SWT.CENTER)
                  .grab(false, false)
                  .build());
      this.warningLabel.setImage(IconRegistry.getIcon(IconKey.Warning));
      this.warningLabel.setAlignment(SWT.CENTER);
      // Stays hidden until updateOutOfDateState marks the output as out of date.
      this.warningLabel.setVisible(false);
      this.statusLabel = new Label(this.headerPanel, SWT.NONE);
      this.statusLabel.setLayoutData(
            LayoutDataBuilder.builder()
                  .align(SWT.FILL, SWT.CENTER)
                  .grab(false, false)
                  .build());
      this.statusLabel.setAlignment(SWT.CENTER);
      if (this.layoutMode != 0) {
         this.toolBar = new ToolBar(this.headerPanel, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
         this.toolBar.setLayoutData(
               LayoutDataBuilder.builder()
                     .align(SWT.FILL, SWT.CENTER)
                     .build());
         this.collapseItem = new ToolItem(this.toolBar, SWT.PUSH);
         this.collapseItem.setImage(this.iconForMode());
         // The collapse item does not collapse anything by itself; RerunAdapter runs the panel's
         // rerunAction.
         this.collapseItem.addSelectionListener(new RerunAdapter(this));
      }

      // contentView must exist before updateOutOfDateState and setEnabled, which use it without a
      // null check.
      this.showEmptyView();
      // showEmptyView has just set outOfDate to false, so this call with true finds no match and
      // changes nothing. The header keeps its default colors.
      this.updateOutOfDateState(true);
   }

   // Picks the toolbar icon for the SWT direction style held in layoutMode.
   private Image iconForMode() {
      switch(this.layoutMode) {
      // Any other mode yields no image.
      case SWT.LEFT:
         return IconRegistry.getIcon(IconKey.CollapseLeft);
      case SWT.UP:
         return IconRegistry.getIcon(IconKey.CollapseUp);
      case SWT.DOWN:
         return IconRegistry.getIcon(IconKey.ExpandDown);
      case SWT.RIGHT:
         return IconRegistry.getIcon(IconKey.ExpandRight);
      default:
         return null;
      }
   }

   /**
    * Only the icon follows the new mode. The header column count and whether a toolbar exists are
    * fixed at construction.
    */
   public void setLayoutMode(int layoutMode) {
      this.layoutMode = layoutMode;
      if (this.collapseItem != null) {
         this.collapseItem.setImage(this.iconForMode());
      }

   }

   @Override
   public void setEnabled(boolean enabled) {
      // Disabled uses the system inactive-title color, dark theme uses the theme's text color, and
      // light theme restores the saved default color.
      if (!enabled) {
         this.titleLabel.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
      } else if (ThemeManager.instance.isDarkTheme()) {
         this.titleLabel.setForeground(Theme.getColor("text"));
      } else {
         this.titleLabel.setForeground(this.defaultTextColor);
      }

      this.contentView.setEnabled(enabled);
   }

   /**
    * Does nothing once the panel is disposed, because late callbacks may still reach it.
    */
   public void showEmptyView() {
      if (!this.isDisposed()) {
         this.state = OutputState.Empty;
         this.outOfDate = false;
         // The page settings are captured before the old view is disposed, so a later showResults
         // can reuse them.
         this.captureContentState();
         if (!SwtHelper.isWidgetNullOrDisposed(this.contentView)) {
            this.contentView.dispose();
         }

         ResultStatusPanel resultsView = new ResultStatusPanel(this, this.refreshAction);
         resultsView.setMessage(this.getPlaceholderText());
         resultsView.setLayoutData(
               LayoutDataBuilder.builder()
                     .align(SWT.FILL, SWT.FILL)
                     .grab(true, true)
                     .build());
         resultsView.setBackground(ThemeColors.getPanelBackground());
         this.contentView = resultsView;
         this.layout(true, true);
         // The host reads this panel's state to update its toolbar, so this must run after state
         // has changed.
         this.host.updateToolbarState();
      }
   }

   /**
    * Unlike the other show methods, this one has no disposed check on the panel itself.
    */
   public void showExecutionPlaceholder(Runnable onCancel) {
      if (!SwtHelper.isWidgetNullOrDisposed(this.contentView)) {
         this.contentView.dispose();
      }

      this.state = OutputState.ExecutionPlaceholder;
      this.captureContentState();
      ExecutePanel view = new ExecutePanel(this, onCancel);
      this.contentView = view;
      this.contentView.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());
      // Kept so that showResults can report how long the run took from this moment.
      this.lastRunTime = LocalDateTime.now();
      // The execute panel is given the start time so it can show progress from that moment.
      view.scheduleAt(this.lastRunTime);
      this.layout(true, true);
      this.contentView.setBackground(ThemeColors.getPanelBackground());
      this.host.updateToolbarState();
   }

   /**
    * Only a DocsViewPanel has page settings. For any other content the earlier cached values stay
    * unchanged.
    */
   private void captureContentState() {
      if (this.contentView instanceof DocsViewPanel) {
         DocsViewPanel docsViewPanel = (DocsViewPanel)this.contentView;
         this.cachedPageSize = docsViewPanel.getPageSize();
         this.pageSource = docsViewPanel.currentViewType();
      }

   }

   /**
    * Returns null while the empty or executing placeholder is showing.
    */
   DocsViewPanel getResultsView() {
      return this.contentView instanceof DocsViewPanel ? (DocsViewPanel)this.contentView : null;
   }

   // Acts only when the argument equals the current out-of-date flag; the flag is then set to its negation.
   protected void updateOutOfDateState(boolean currentVersion) {
      if (currentVersion == this.outOfDate) {
         // With true and the flag set, normal colors are painted and the flag is cleared. With
         // false and the flag clear, out-of-date colors are painted, unless the state is Empty,
         // and the flag is set. An Empty panel therefore gets marked out of date without any
         // visible change.
         if (currentVersion) {
            this.headerPanel.setBackground(this.getOutputBackground());
            this.titleLabel.setBackground(this.getOutputBackground());
            this.warningLabel.setBackground(this.getOutputBackground());
            this.warningLabel.setVisible(false);
            this.statusLabel.setBackground(this.getOutputBackground());
            this.statusLabel.setText("");
            this.contentView.setBackground(this.getResultsBackground());
            if (this.toolBar != null) {
               this.toolBar.setBackground(this.getOutputBackground());
            }
         } else if (this.state != OutputState.Empty) {
            this.headerPanel.setBackground(this.getOutOfDateBackground());
            this.titleLabel.setBackground(this.getOutOfDateBackground());
            this.warningLabel.setBackground(this.getOutOfDateBackground());
            this.warningLabel.setVisible(true);
            this.statusLabel.setBackground(this.getOutOfDateBackground());
            this.statusLabel.setText(this.getOutOfDateMessage());
            this.contentView.setBackground(this.getOutOfDateBackground());
            if (this.toolBar != null) {
               this.toolBar.setBackground(this.getOutOfDateBackground());
            }
         }

         this.outOfDate = !currentVersion;
         // In a dark theme, results views get their icons refreshed for the non-dark set after a
         // color change. The only case skipped is an Empty panel that has just been marked out of
         // date.
         if (ThemeManager.instance.isDarkTheme() && (!this.outOfDate || this.state != OutputState.Empty) && this.contentView instanceof DocsViewPanel) {
            DocsViewPanel docsViewPanel = (DocsViewPanel)this.contentView;
            docsViewPanel.updateThemeIcons(false);
         }

         // Lays out the parent because the status text and warning visibility change the header's
         // size.
         this.headerPanel.getParent().layout(true, true);
      }
   }

   /**
    * The view type and page size for the new results view are resolved by precedence. The
    * application defaults come first, then cached values override them, then a live cursor view
    * being replaced overrides both. For example, a default of 20 with a cached 50 gives 50, and a
    * current LiveCursorView at 100 gives 100.
    */
   public void showResults(MongoConnection cx, MongoCursor cursor, Duration duration, AggregateQuery pipeline) {
      if (!this.isDisposed()) {
         DisplayMode view = AppProperties.getInstance().getDefaultDocumentsView();
         int pageSize = AppProperties.getInstance().getInitNumDocsInDocsView();
         if (this.cachedPageSize > 0) {
            pageSize = this.cachedPageSize;
         }

         if (this.pageSource != null) {
            view = this.pageSource;
         }

         if (this.contentView instanceof LiveCursorView) {
            LiveCursorView liveCursorView = (LiveCursorView)this.contentView;
            view = liveCursorView.currentViewType();
            pageSize = liveCursorView.getPageSize();
         }

         // The old view is read for its settings before it is disposed here; reversing the two
         // steps would query a disposed widget.
         if (!SwtHelper.isWidgetNullOrDisposed(this.contentView)) {
            this.contentView.dispose();
         }

         this.state = OutputState.Results;
         // This panel is passed as both the owning OutputPanel and the SWT parent.
         ResultsOutputPanel resultsView = new ResultsOutputPanel(this, this, pipeline, cursor, AppWindow.current().getController().getQueryHost(), this.host, this.refreshAction, view, pageSize);
         resultsView.setDuration(duration);
         resultsView.getProgressPresenter().setStartTime(this.lastRunTime);
         resultsView.getProgressPresenter().setEndTime(LocalDateTime.now());
         // Export is enabled only when a cursor is present.
         resultsView.setExportEnabled(cursor != null);
         resultsView.setDatabaseName("Output");
         resultsView.setConnection(cx);
         resultsView.setCollectionName(this.host.getDatabaseName());

         Composite topBar = resultsView.getTopBar();
         // Draws a gray border on the results top bar, with only the last two side flags of
         // drawControlBorder set.
         topBar.addPaintListener(event ->
               SwtHelper.drawControlBorder(event.gc, topBar, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true));

         this.contentView = resultsView;
         this.contentView.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());
         this.layout(true, true);
         this.contentView.setBackground(this.getResultsBackground());
         // Passing true takes the true branch of updateOutOfDateState whenever the flag is set. A
         // fresh result therefore clears any out-of-date state.
         this.updateOutOfDateState(true);
         this.host.updateToolbarState();
      }
   }

   public OutputState getState() {
      return this.state;
   }

   /**
    * Hook run when the results view finishes its prepareAction; empty by default.
    */
   protected void onResultsFinished() {
   }

   /**
    * Hook that receives the results view's key bindings during its construction; empty by default.
    */
   protected void onQueryCreated(KeyBindingMap bindings) {
   }

   protected void setTitle(String title) {
      this.titleLabel.setText(title);
   }

   /**
    * Message for the empty view; subclasses override the default empty string.
    */
   protected String getPlaceholderText() {
      return "";
   }

   /**
    * Uses getStage rather than the stage field. The base class therefore yields "Pipeline output",
    * while a subclass returning stage 2 yields "Stage 2 output".
    */
   protected String getOutputTitle() {
      Stage stage = this.getStage();
      return stage == null ? "Pipeline output" : "Stage " + stage.stageNum + " output";
   }

   protected Color getOutputBackground() {
      return this.getDefaultBackground();
   }

   protected Color getDefaultBackground() {
      return ThemeColors.getPanelBackground();
   }

   protected Color getResultsBackground() {
      return ThemeColors.getPanelBackground();
   }

   /**
    * Reads the theme color named out-of-date-background and passes a fixed RGB value as the second
    * argument.
    */
   protected Color getOutOfDateBackground() {
      return Theme.getColor("out-of-date-background", ColorUtils.rgb(242, 229, 189));
   }

   protected String getOutOfDateMessage() {
      return "Results may be out of date - please refresh to update.";
   }

   /**
    * Default of null makes the base panel describe the whole pipeline.
    */
   protected Stage getStage() {
      return null;
   }
}

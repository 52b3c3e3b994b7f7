/*
 * Results view for an OutputPanel, built on RefreshablePipelineView, that hands parts of its
 * lifecycle back to the owning panel. The context menu gets the inherited entries, a separator,
 * then stage entries from AggregationStageTab for the panel's stage. A theme change also reloads
 * the refresh icon. After the inherited prepareAction, the panel's onResultsFinished hook runs.
 */
package t3.eldanex.aggregation;

import com.mongodb.client.MongoCursor;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.KeyBindingMap;
import t3.utils.gui.icons.IconKey;
import t3.utils.codec.query.AggregateQuery;

class ResultsOutputPanel extends RefreshablePipelineView {
   /**
    * Owning panel, kept apart from the SWT parent; OutputPanel passes itself for both.
    */
   final OutputPanel panel;

   ResultsOutputPanel(
      OutputPanel outputPanel,
      Composite parent,
      AggregateQuery agflowquery,
      MongoCursor cursor,
      QueryHost queryFlowHost,
      AggregationComposite aggregationWindow,
      Runnable refreshAction,
      DisplayMode view,
      int pageSize
   ) {
      super(parent, agflowquery, cursor, queryFlowHost, aggregationWindow, refreshAction, view, pageSize);
      this.panel = outputPanel;
      // The owning panel adds its bindings to the map the super constructor made.
      this.panel.onQueryCreated(this.keyBindings);
   }

   @Override
   protected void configureMenu(Menu menu, DocsViewState state) {
      super.configureMenu(menu, state);
      new MenuItem(menu, SWT.SEPARATOR);
      // The panel's stage may be null for pipeline output, and AggregationStageTab receives it as
      // is.
      AggregationStageTab.populateMenu(menu, this.actions, this.panel.stage);
   }

   @Override
   public void updateThemeIcons(boolean darkMode) {
      super.updateThemeIcons(darkMode);
      // The icon lookup depends on dark mode, and the refresh icon is set after the inherited
      // icons so it is not overwritten.
      Function<IconKey, Image> source = this.getIconLookup(darkMode);
      this.refreshItem.setImage(source.apply(IconKey.Refresh));
   }

   @Override
   public void prepareAction() {
      super.prepareAction();
      // Runs after the superclass has finished, so the panel's hook sees the prepared view.
      this.panel.onResultsFinished();
   }
}

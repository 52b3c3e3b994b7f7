/*
 * Opens one closable result tab per active comparison in a set and keeps every tab it creates so a
 * later cancel can reach them all. Tab creation is handed to SwtHelper.runAsync, and each tab
 * receives this runner as its executor.
 */
package t3.eldanex.actions;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import app.utils.connman.MongoConnection;
import t3.compare.gui.model.ComparisonEntry;
import t3.compare2.ComparisonExecutor;
import t3.compare2.ComparisonSet;
import t3.compare2.EditorFactoryBase;
import t3.utils.al.tabs.DocumentManager;
import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.widgets.SwtHelper;

/**
 * Starts the comparisons of a comparison set in the main window: one results tab per active
 * comparison, each running its comparison on the shared executor.
 */
class ComparisonRunner extends ComparisonExecutor {

  private final AppWindow appWindow;
  /**
   * Grows for the life of the runner; tabs closed by the user stay in it and are passed over by
   * cancel.
   */
  private final List<EditorFactoryBase> tabs = new ArrayList<>();

  ComparisonRunner(AppWindow appWindow) {
    this.appWindow = appWindow;
  }

  @Override
  public void startComparison(MongoConnection source, MongoConnection target, ComparisonSet comparisonSet) {
    // Defaults: not one-to-one, no comment, and the start time taken now.
    startComparisonWithOptions(source, target, comparisonSet, false, null, Instant.now());
  }

  @Override
  public void startComparisonWithOptions(MongoConnection source, MongoConnection target,
      ComparisonSet comparisonSet, boolean oneToOneComparison, String comment, Instant started) {
    SwtHelper.runAsync(() -> {
      DocumentManager tabFolder = appWindow.getWindowManager();
      for (ComparisonEntry entry : (List<ComparisonEntry>) comparisonSet.getActiveComparisons()) {
        // Read per entry, so each tab opens in whichever folder has focus at that moment.
        EditorContext folder = tabFolder.getFocusedFolder();
        DockItem item = tabFolder.addTab(folder, false);
        item.setShowClose(true);
        item.setText("Compare: " + entry);
        // A null comment falls back to the entry's text, so every tab gets a label.
        EditorFactoryBase tab = EditorFactoryBase.create(folder, entry.getConfig(),
            comment != null ? comment : entry.toString(), source, target, this);
        item.setControl(tab);
        tabs.add(tab);
        tabFolder.selectTab(item);
      }
    });
  }

  @Override
  public void cancel() {
    for (EditorFactoryBase tab : tabs) {
      // Only tabs still alive have their comparison cancelled; disposed ones are skipped.
      if (!tab.isDisposed()) {
        tab.cancelComparison();
      }
    }
  }
}

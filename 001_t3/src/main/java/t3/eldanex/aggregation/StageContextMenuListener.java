/*
 * Adds items to the stage context menu each time it is shown. First comes a separator if the menu
 * already has items, then a line-comment item and a format item, each with a blank icon and
 * accelerator text. Another separator follows, and then AggregationStageTab.populateMenu adds
 * entries built from the view's builder and stage.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class StageContextMenuListener extends MenuAdapter {
  final AggregationStageTab view;
  final Menu menu;
  
  StageContextMenuListener(AggregationStageTab view, Menu menu) {
    this.view = view;
    this.menu = menu;
  }

  @Override public void menuShown(MenuEvent e) {
    // The leading separator is only added when there are earlier items, so an empty menu never
    // starts with a separator.
    if(menu.getItems().length > 0) new MenuItem(menu, SWT.SEPARATOR);
    final AcceleratorMenuItem commentItem = new AcceleratorMenuItem(menu, SWT.PUSH);
    commentItem.setText("Co&mment With Line Comment");
    commentItem.applyBlankIcon();
    // The accelerator text combines the platform's primary modifier with a key code.
    commentItem.applyAcceleratorText(SWT.MOD1 + 47, true);
    commentItem.addSelectionListener(new CommentLineListener(this));

    final AcceleratorMenuItem formatItem = new AcceleratorMenuItem(menu, SWT.PUSH);
    formatItem.setText("&Format code");
    formatItem.applyBlankIcon();
    formatItem.applyAcceleratorText(SWT.MOD1 + SWT.MOD3 + 76, true);
    formatItem.addSelectionListener(new FormatCodeListener(this));

    new MenuItem(menu, SWT.SEPARATOR);
    
    // Items for the specific stage are added last, below the second separator.
    AggregationStageTab.populateMenu(menu, view.builder, view.stage);
  }
}

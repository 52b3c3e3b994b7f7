/*
 * Selection handler that calls openQueryJsonEditor on the owner first and only then sets the tab
 * kind to the top-level tab.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

class TopTabCloseHandler
  extends SelectionAdapter
  {
  final QueryEditor owner;
  TopTabCloseHandler(QueryEditor owner) { super(); this.owner = owner; }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  { owner.openQueryJsonEditor();owner.tabKind = GuiConstants.TOP_LEVEL_TAB; }
  }

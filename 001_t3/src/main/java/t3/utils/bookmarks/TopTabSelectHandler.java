/*
 * Selection handler that sets the owner's tab kind to the top-level tab, then calls loadPage with
 * the owner's pageSize and 0.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

class TopTabSelectHandler
  extends SelectionAdapter
  {
  final QueryEditor owner;
  TopTabSelectHandler(QueryEditor owner) { super(); this.owner = owner; }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  { owner.tabKind = GuiConstants.TOP_LEVEL_TAB;owner.loadPage(owner.pageSize, 0); }
  }

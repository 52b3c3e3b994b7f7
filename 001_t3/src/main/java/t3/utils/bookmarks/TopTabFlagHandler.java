/*
 * Selection handler that sets the owning QueryEditor's tab kind to the top-level tab and then
 * calls its clearDefaultQuery.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

class TopTabFlagHandler
  extends SelectionAdapter
  {
  final QueryEditor owner;
  TopTabFlagHandler(QueryEditor owner) { super(); this.owner = owner; }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {  owner.tabKind = GuiConstants.TOP_LEVEL_TAB;owner.clearDefaultQuery(); }
  }

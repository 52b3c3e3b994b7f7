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
  { owner.tabMode = GuiConstants.TOP_LEVEL_TAB;owner.selectTab(owner.topTab,0); }
  }

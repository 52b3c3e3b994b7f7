/*
 * Focus handler for a QueryEditor field: gaining focus sets tabKind to GuiConstants.TOP_LEVEL_TAB,
 * and losing focus makes the editor fire a state change.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class ProjectionFocusListener extends FocusAdapter {
  final QueryEditor owner;

  ProjectionFocusListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusGained(FocusEvent e) {
    owner.tabKind = GuiConstants.TOP_LEVEL_TAB;
  }

  /**
   * The edited value becomes part of the saved session state.
   */
  @Override
  public void focusLost(FocusEvent e) {
    owner.fireStateChanged();
  }
}

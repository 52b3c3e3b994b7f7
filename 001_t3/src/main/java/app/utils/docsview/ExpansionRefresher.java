/*
 * Reacts to tree expansion and collapse by asking the owning view to refresh search matches later,
 * only while its find bar reports a search as active.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Listen to expansions to trigger refreshing of highlighting if it is active.
 */
class ExpansionRefresher implements ITreeViewerListener {

  final DocumentTreeView owner;

  ExpansionRefresher(DocumentTreeView owner) {
    this.owner = owner;
  }

  /**
   * Collapsing hides matched nodes just as expanding reveals them, so both events need the same
   * refresh.
   */
  public void treeCollapsed(TreeExpansionEvent event) {
    if (owner.findBar.isSearchActive() ) {
      owner.refreshMatchesLater();
    }
  }

  public void treeExpanded(TreeExpansionEvent event) {
    if (owner.findBar.isSearchActive() ) {
      owner.refreshMatchesLater();
    }
  }

}

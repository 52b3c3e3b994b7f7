package app.utils.docsview;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;

/**
 * Tree Viewer that automatically loads nested children for display purposes when a node
 * is expanded and releases them when it is collapsed.
 */
class ExpandingTreeViewer extends TreeViewer {

   /**
    * Receives every expanded or collapsed node's data, so sub-documents are loaded or released
    * before the base viewer builds or drops child items.
    */
   final ResultsViewHost loader;
   final DocumentTreeView owner;

  /**
   * Construct the viewer.
   * 
   * @param owner
   *          view that owns this viewer
   * @param theTree
   *          tree widget to which to bind the viewer
   * @param theLoader
   *          loader to use during node expansion
   */
  ExpandingTreeViewer(DocumentTreeView owner, Tree theTree, ResultsViewHost theLoader) {
    super(theTree);
    this.owner = owner;
    loader = theLoader;
  }

  /**
   * Loading runs before the base expand so the content provider already sees the children when the
   * viewer asks for them.
   */
  @Override
  protected void handleTreeExpand(TreeEvent event) {
    // preload all the sub-docs before any viewer updates
    if (event.item instanceof TreeItem) {
      TreeItem item = (TreeItem) event.item;
      if (item.getData() instanceof RootDocument) {
        // Only RootDocument, CollectionItem and ArrayValue nodes are handed to the loader; any other
        // data expands with no preload.
        loader.addDocument((RootDocument) item.getData(), this);
      }
      else if (item.getData() instanceof CollectionItem) {
        loader.addCollectionItem((CollectionItem) item.getData(), this);
      }
      else if (item.getData() instanceof ArrayValue) {
        loader.addFolderItem((ArrayValue) item.getData(), this);
      }
    }

    // expand the item
    super.handleTreeExpand(event);

    // Windows: check if the alt key is down, if so
    // then auto-expand all the sub-nodes
    if (Platform.isWindows()) {
      // The alt-key check needs both drag support and a reflected setInputState method; without
      // either, expansion stays one level deep.
      if (owner.dragEnabled && null != owner.setInputStateMethod) {
        try {
          Event swtEvent = new Event();
          // setInputState fills the event's stateMask with the current modifier keys; the -1
          // argument is passed as it stands.
          owner.setInputStateMethod.invoke(owner.tree, swtEvent, -1);
          boolean altDown = (swtEvent.stateMask & SWT.ALT) != 0;
          if (altDown) {
            // Expansion goes through the owner's viewer with ALL_LEVELS, so each nested expand
            // re-enters this method and preloads its own children.
            owner.viewer.expandToLevel(event.item.getData(), AbstractTreeViewer.ALL_LEVELS);
          }
        }
        catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          Logger.error(e, "Failed to call setInputState on a Widget to expand all tree items");
        }
      }
    }

  }

  /**
   * Removals run before the base collapse so the loader drops children before any viewer update
   * happens.
   */
  @Override
  protected void handleTreeCollapse(TreeEvent event) {
    // perform all the removals first so that there are no viewer updates yet
    if (event.item instanceof TreeItem) {
      TreeItem item = (TreeItem) event.item;
      if (item.getData() instanceof RootDocument) {
        loader.removeDocument((RootDocument) (item.getData()), this);
      }
      else if (item.getData() instanceof CollectionItem) {
        loader.removeCollectionItem((CollectionItem) item.getData(), this);
      }
      else if (item.getData() instanceof ArrayValue) {
        loader.removeFolderItem((ArrayValue) item.getData(), this);
      }
    }

    super.handleTreeCollapse(event);

    // Windows: check if the alt key is down, if so
    // then auto-collapse all the sub-nodes
    if (Platform.isWindows()) {
      if (owner.dragEnabled && null != owner.setInputStateMethod) {
        try {
          Event swtEvent = new Event();
          owner.setInputStateMethod.invoke(owner.tree, swtEvent, -1);
          boolean altDown = (swtEvent.stateMask & SWT.ALT) != 0;
          if (altDown) {
            // Alt-collapse closes every level below the item, not only the clicked one.
            owner.viewer.collapseToLevel(event.item.getData(), AbstractTreeViewer.ALL_LEVELS);
          }
        }
        catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          // A reflection failure is only logged; the plain collapse has already happened.
          Logger.error(e, "Failed to call setInputState on a Widget to expand all tree items");
        }
      }
    }

  }

}

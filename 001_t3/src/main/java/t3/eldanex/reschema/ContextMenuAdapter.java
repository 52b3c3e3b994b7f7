package t3.eldanex.reschema;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.eldanex.reschema.model.FieldNode;
import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.SourceField;
import app.utils.gui.AcceleratorMenuItem;

/**
 * Sets which target tree context menu items are enabled each time the menu opens, based on the
 * current selection.
 */
class ContextMenuAdapter extends MenuAdapter {
  
  ContextMenuAdapter(ReschemaView owner,
                     AcceleratorMenuItem changeSource, AcceleratorMenuItem changeType, AcceleratorMenuItem add, AcceleratorMenuItem rename, AcceleratorMenuItem delete, AcceleratorMenuItem flatten,
                     AcceleratorMenuItem relate, AcceleratorMenuItem extract, AcceleratorMenuItem up, AcceleratorMenuItem down, AcceleratorMenuItem moveToParent, AcceleratorMenuItem embed, 
                     AcceleratorMenuItem unwind, AcceleratorMenuItem undo, AcceleratorMenuItem redo) {
    this.owner = owner; this.changeSourceItem = changeSource; this.changeTypeItem = changeType; this.addItem = add; this.renameItem = rename; this.deleteItem = delete;this.flattenItem = flatten;
    this.relateItem = relate; this.extractItem = extract; this.moveUpItem = up; this.moveDownItem = down; this.moveToParentItem = moveToParent; this.embedItem = embed; 
    this.unwindItem = unwind; this.undo = undo; this.redo = redo;
  }
  
  @Override
  public void menuShown(MenuEvent e) {
    
    // determine the current selection in the target tree
    IStructuredSelection structuredselection = (IStructuredSelection)owner.targetTree.getStructuredSelection();
    
    // nothing selected
    if (structuredselection.isEmpty()) {
      changeSourceItem.setEnabled(false);
      changeTypeItem.setEnabled(false);
      addItem.setEnabled(false);
      renameItem.setEnabled(false);
      deleteItem.setEnabled(false);
      flattenItem.setEnabled(false);
      relateItem.setEnabled(false);
      extractItem.setEnabled(false);
      moveUpItem.setEnabled(false);
      moveDownItem.setEnabled(false);
      moveToParentItem.setEnabled(false);
      embedItem.setEnabled(false);
      unwindItem.setEnabled(false);
      
      // more than one object selected
    } else if (structuredselection.size()>1) {
      // A multi-selection is usable only when every item is a non-root node under one shared
      // parent.
      boolean err = false;
      @SuppressWarnings("unchecked")
      List<Object> l = structuredselection.toList();
      // minIndex and maxIndex hold the first and last selected positions under that parent, so the
      // whole block can move as one.
      FieldNode parent = null;
      int minIndex = -1, maxIndex = -1;
      
      // make sure all items selected are children of the same parent
      for (Object o : l) {
        
        // root nodes not permitted
        if (o instanceof CollectionNode) {
          err = true; 
          break;
        }
        
        FieldNode item = (FieldNode)o;
        
        if (parent==null) {
          // The first item's parent becomes the reference; every later item must have the same
          // parent.
          parent = item.getParent();
        } else if (item.getParent()!=parent) {
          err = true;
          break;
        }
        // For example, selecting children 2 and 4 of a five-child parent gives minIndex 2 and
        // maxIndex 4, so move up and move down are both enabled.
        int i = item.getParent().getChildren().indexOf(item);
        
        if (minIndex==-1) {
          minIndex = i; maxIndex = i;
        } else if (i<minIndex) {
          minIndex = i;
        } else if (i>maxIndex){
          maxIndex = i;
        }
      }
      
      // selection check failed: disable all menu items except relate
      if (err) {
        changeSourceItem.setEnabled(false);
        changeTypeItem.setEnabled(false);
        addItem.setEnabled(false);
        renameItem.setEnabled(false);
        deleteItem.setEnabled(false);
        flattenItem.setEnabled(false);
        // Relate is possible only when there is more than one target collection to relate to.
        relateItem.setEnabled(owner.targetsByCollection.size()>1);
        extractItem.setEnabled(false);
        moveUpItem.setEnabled(false);
        moveDownItem.setEnabled(false);
        moveToParentItem.setEnabled(false);
        embedItem.setEnabled(false);
        unwindItem.setEnabled(false);
        
        // selection check passed: selectively disable menu items
      } else {
        changeSourceItem.setEnabled(false);
        changeTypeItem.setEnabled(false);
        addItem.setEnabled(false);
        renameItem.setEnabled(false);
        deleteItem.setEnabled(true);
        flattenItem.setEnabled(false);
        relateItem.setEnabled(owner.targetsByCollection.size()>1);
        extractItem.setEnabled(false);
        // The block can move up only if its top item is not already first.
        moveUpItem.setEnabled(minIndex>0);
        // The block can move down only if its bottom item is not already last.
        moveDownItem.setEnabled(maxIndex<parent.getChildren().size()-1);
        moveToParentItem.setEnabled(false);
        embedItem.setEnabled(false);
        unwindItem.setEnabled(false);
      }
      
      // only one object selected
    } else {
      
      // fetch the selected item
      FieldNode item = (FieldNode)structuredselection.getFirstElement();
      
      // the parent of the current object 
      FieldNode parent = item.getParent();
      
      // siblings of the selected item, if it has a parent
      List<FieldNode> siblings = new ArrayList<FieldNode>();
      // A root node has no parent, so its sibling list stays empty.
      if (parent!=null) siblings = parent.getChildren();
      
      // cannot perform any of the major operations on a root node
      if (item instanceof CollectionNode) {
        changeSourceItem.setEnabled(false);
        changeTypeItem.setEnabled(false);
        addItem.setEnabled(true);
        renameItem.setEnabled(false);
        deleteItem.setEnabled(true);
        flattenItem.setEnabled(false);
        // relateItem is not set in this branch, so it keeps whatever state the previous menu opening
        // left.
        extractItem.setEnabled(false);
        moveUpItem.setEnabled(false);
        moveDownItem.setEnabled(false);
        moveToParentItem.setEnabled(false);
        embedItem.setEnabled(false);
        unwindItem.setEnabled(false);
        
        // cannot rename or restructure the _id
      } else if (item.getName().equals("_id")) {
        changeSourceItem.setEnabled(false);
        changeTypeItem.setEnabled(false);
        addItem.setEnabled(true);
        renameItem.setEnabled(false);
        deleteItem.setEnabled(true);
        flattenItem.setEnabled(false);
        relateItem.setEnabled(owner.targetsByCollection.size()>1);
        extractItem.setEnabled(false);
        moveUpItem.setEnabled(siblings.indexOf(item)>0);
        moveDownItem.setEnabled(siblings.indexOf(item)<siblings.size()-1);
        moveToParentItem.setEnabled(false);
        embedItem.setEnabled(false);
        unwindItem.setEnabled(false);
        
        // and the rest
      } else {
        if (item instanceof SourceField) {
          SourceField field = ((SourceField)item);
          // Extracted fields come from an unwind, so structural edits on them are disabled.
          changeSourceItem.setEnabled(!field.isExtracted());
          changeTypeItem.setEnabled(!field.isExtracted()&&!Strings.isNullOrEmpty(item.getSourcePath()));
          flattenItem.setEnabled(!field.isExtracted());
          extractItem.setEnabled(!field.isExtracted());
          // Embed also requires the item not to be the first among its siblings.
          embedItem.setEnabled(!((SourceField)item).isExtracted()&&siblings.indexOf(item)>0);
          // Direct children of a root cannot move to the parent.
          moveToParentItem.setEnabled(!field.isExtracted()&&!(item.getParent() instanceof CollectionNode));
          unwindItem.setEnabled(!field.isExtracted()&&(item.isArray()||item.hasChildren()));
          relateItem.setEnabled(!field.isExtracted()&&owner.targetsByCollection.size()>1);
        } else {
          changeSourceItem.setEnabled(false);
          changeTypeItem.setEnabled(false);
          flattenItem.setEnabled(false);
          extractItem.setEnabled(false);
          embedItem.setEnabled(false);
          moveToParentItem.setEnabled(!(item.getParent() instanceof CollectionNode));
          unwindItem.setEnabled(item.isArray()||item.hasChildren());
          relateItem.setEnabled(owner.targetsByCollection.size()>1);
        }
        addItem.setEnabled(true);
        // Rename is not offered inside an array parent; the item must have a non-null parent here.
        renameItem.setEnabled(!item.getParent().isArray());
        deleteItem.setEnabled(true);
        moveUpItem.setEnabled(siblings.indexOf(item)>0);
        moveDownItem.setEnabled(siblings.indexOf(item)<siblings.size()-1);
      }
    }
    
    // get the undo/redo status
    undo.setEnabled(owner.undoHistory.canUndo());
    redo.setEnabled(owner.undoHistory.canRedo());
  }
  
  final ReschemaView owner;
  final AcceleratorMenuItem changeSourceItem,changeTypeItem,addItem,renameItem,deleteItem,flattenItem,relateItem,extractItem,
  moveUpItem,moveDownItem,moveToParentItem,embedItem,unwindItem,undo,redo;
}

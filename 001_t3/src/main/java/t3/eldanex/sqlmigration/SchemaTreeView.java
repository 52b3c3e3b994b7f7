/*
 * Displays a mapping as a three-column tree whose labels, images, tooltips and colours all come
 * from TreeNode elements, and turns the current selection into an ordered map from edit operations
 * to the actions that run them. Each selection change runs the single onRefresh callback.
 * getFieldMap reads the selection when called, and its actions keep the nodes captured at that
 * moment. In-place edits (remove, move, clear or set object content) change the nodes and then
 * call schemaChanged on each change listener; other edits go to specific listener methods, and
 * renames go through a dialog to the rename listeners. setConfig only stores the spec; initialize
 * or setMapping loads it.
 */
package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.utils.CollectionUtils;
import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.DatasetSpec;
import t3.utils.dataset.FieldDescriptor;
import t3.utils.dataset.FullTableDataset;
import t3.utils.dataset.NestedNode;
import t3.utils.gui.dialogs.NameInputDialog;

/**
 * Shows the fields of the target documents of a mapping as a tree (objects, arrays and the columns
 * their values come from) and offers the edit operations that fit the current selection.
 * Edits that need the source's tables or columns are passed on to the change listeners.
 */
class SchemaTreeView extends Composite
{
  /**
   * Called when the user renames a field; the listener checks and applies the new name.
   */
  interface RenameListener
  {
    /**
     * Receives the name as typed but already trimmed; the view itself never changes the field's
     * name, so nothing is renamed unless a listener does it.
     */
    void fieldRenamed(FieldTreeNode field, String oldName, String newName);
  }

  /**
   * Every element this viewer shows must be a TreeNode, because all three label providers cast to
   * it.
   */
  final TreeViewer treeViewer;

  /**
   * Handed to the viewer as its input only when initialize runs.
   */
  private DatasetSpec config;

  /**
   * Listeners run in the order they were added, and one added twice is called twice.
   */
  private final List<SchemaChangeListener> changeListeners = new ArrayList<>();

  /**
   * Filled by addRefreshListener; every listener is told of each rename.
   */
  private final List<RenameListener> renameListeners = new ArrayList<>();

  /**
   * Run when the selection changes. A second call replaces the callback.
   */
  private Runnable onRefresh = CollectionUtils.emptyRunnable();

  public SchemaTreeView(Composite parent, int style)
  {
    super(parent, style);
    TreeColumnLayout layout = new TreeColumnLayout();
    setLayout(layout);
    // MULTI is what makes the joint removal in getFieldMap reachable; FULL_SELECTION highlights
    // whole rows.
    Tree tree = new Tree(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
    tree.setHeaderVisible(true);

    treeViewer = new TreeViewer(tree);
    // Hash lookup finds items for elements through a hash table, so a TreeNode's equals and
    // hashCode must stay stable while it is shown.
    treeViewer.setUseHashlookup(true);

    TreeViewerColumn fieldColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
    // All three columns get weight 1, so the layout gives each an equal share of the width.
    layout.setColumnData(fieldColumn.getColumn(), new ColumnWeightData(1));
    fieldColumn.getColumn().setText("Field");
    fieldColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element)
      {
        return ((TreeNode) element).getLabel();
      }

      @Override
      public Image getImage(Object element)
      {
        return ((TreeNode) element).getImage();
      }

      @Override
      public String getToolTipText(Object element)
      {
        return ((TreeNode) element).getTooltip();
      }

      @Override
      public Color getForeground(Object element)
      {
        return ((TreeNode) element).getForeground();
      }
    });

    TreeViewerColumn sourceColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
    layout.setColumnData(sourceColumn.getColumn(), new ColumnWeightData(1));
    sourceColumn.getColumn().setText("Source");
    sourceColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element)
      {
        return ((TreeNode) element).getDetail();
      }
    });

    TreeViewerColumn typeColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
    layout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(1));
    typeColumn.getColumn().setText("Type");
    typeColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element)
      {
        return ((TreeNode) element).getDescription();
      }
    });

    treeViewer.setContentProvider(new ElementTreeContentProvider());
    // Without this the tooltip texts returned by the field column are not displayed.
    ColumnViewerToolTipSupport.enableFor(treeViewer);
    // The field is read when the event fires, so a later setOnRefresh takes effect without
    // registering again.
    treeViewer.addSelectionChangedListener(event -> onRefresh.run());
  }

  public void setConfig(DatasetSpec config)
  {
    this.config = config;
  }

  /**
   * Shows another mapping, keeping the listeners.
   */
  public void setMapping(DatasetSpec config)
  {
    setConfig(config);
    initialize();
  }

  /**
   * Loads the mapping into the tree; the callbacks see the (empty) selection once.
   */
  public void initialize()
  {
    treeViewer.setInput(config);
    treeViewer.expandAll();
    packColumns();
    onRefresh.run();
  }

  public void addChangeListener(SchemaChangeListener listener)
  {
    changeListeners.add(listener);
  }

  public void addRefreshListener(RenameListener listener)
  {
    // Despite its name this adds a rename listener; the selection callback is set through
    // setOnRefresh.
    renameListeners.add(listener);
  }

  public void setOnRefresh(Runnable onRefresh)
  {
    // Replaces the previous callback instead of adding one; a null callback makes the next
    // selection change or initialize throw.
    this.onRefresh = onRefresh;
  }

  public void refreshTree()
  {
    // Used after in-place model edits: rereads the tree, then expands and packs as initialize
    // does, but without running the selection callback.
    treeViewer.refresh();
    treeViewer.expandAll();
    packColumns();
  }

  private void packColumns()
  {
    for (TreeColumn column : treeViewer.getTree().getColumns())
      column.pack();
  }

  /**
   * The dataset definition of the single selected node, or null.
   */
  public DatasetDefinition getSelectedNode()
  {
    List selection = getSelections();
    // Both an empty and a multiple selection give null.
    if (selection.size() != 1)
      return null;
    return ((TreeNode) selection.get(0)).getModel();
  }

  private List getSelections()
  {
    return treeViewer.getStructuredSelection().toList();
  }

  public Map getOperationHandlers()
  {
    return getFieldMap();
  }

  /**
   * The operations that apply to the current selection, each with the action that runs it.
   */
  public Map<EditOperation, Runnable> getFieldMap()
  {
    Map<EditOperation, Runnable> handlers = new LinkedHashMap<>();
    List selection = getSelections();
    // With several nodes only the joint removal is offered, and only if every node is a named
    // field; a single other node leaves the map empty.
    if (selection.size() > 1)
    {
      List<FieldTreeNode> fields = new ArrayList<>();
      for (Object element : selection)
      {
        if (!(element instanceof FieldTreeNode) || !((FieldTreeNode) element).isNamed())
          return handlers;
        fields.add((FieldTreeNode) element);
      }
      handlers.put(EditOperation.REMOVE_MULTIPLE_FIELDS, () -> {
        // All fields are removed first, then listeners get one schemaChanged call rather than one
        // per field.
        fields.forEach(FieldTreeNode::remove);
        fireChanged();
      });
      return handlers;
    }
    // No selection offers no operation.
    if (selection.isEmpty())
      return handlers;

    TreeNode node = (TreeNode) selection.get(0);
    DatasetDefinition definition = node.getModel();

    // The checks below are independent, so one node can collect operations from several; an array
    // of objects, for example, gets the add operations for its element object and CLEAR_ARRAY, but
    // no content choice because its content is already set.
    FieldDescriptor section = getTargetSection(node);
    if (section != null)
    {
      // Only ADD_ONE_TO_ONE also passes the selected node's dataset definition; the other adds
      // pass just the target object.
      handlers.put(EditOperation.ADD_ONE_TO_ONE, () -> changeListeners.forEach(l -> l.addOneToOne(section, definition)));
      handlers.put(EditOperation.ADD_FINAL_FIELD, () -> changeListeners.forEach(l -> l.addValueField(section)));
      handlers.put(EditOperation.ADD_ARRAY_FIELD, () -> changeListeners.forEach(l -> l.addArrayField(section)));
      handlers.put(EditOperation.ADD_OBJECT_FIELD, () -> changeListeners.forEach(l -> l.addObjectField(section)));
    }

    NestedNode array = getTargetArray(node);
    // Content can only be chosen for an array that has none yet; object content is built right
    // here, while value and array content are delegated.
    if (array != null && array.getChild() == null)
    {
      handlers.put(EditOperation.SET_OBJECT_AS_CONTENT_OF_ARRAY, () -> {
        array.setChild(new FieldDescriptor());
        fireChanged();
      });
      handlers.put(EditOperation.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY, () -> changeListeners.forEach(l -> l.setValueContent(array)));
      handlers.put(EditOperation.SET_ARRAY_AS_CONTENT_OF_ARRAY, () -> changeListeners.forEach(l -> l.setArrayContent(array)));
    }

    if (node instanceof FieldTreeNode)
    {
      FieldTreeNode field = (FieldTreeNode) node;
      // CLEAR_ARRAY needs existing content to remove.
      if (field.isArray() && ((NestedNode) field.node).getChild() != null)
      {
        handlers.put(EditOperation.CLEAR_ARRAY, () -> {
          ((NestedNode) field.node).clearChild();
          fireChanged();
        });
      }
      if (field.isArray() && ((NestedNode) field.node).getContext().getMainDataset() instanceof FullTableDataset)
        handlers.put(EditOperation.EDIT, () -> changeListeners.forEach(l -> l.editArray(field)));
      // Rename, remove and the moves are offered only for named fields.
      if (field.isNamed())
      {
        handlers.put(EditOperation.RENAME, () -> rename(field));
        handlers.put(EditOperation.REMOVE_ONE_FIELD, () -> {
          field.remove();
          fireChanged();
        });
        int index = field.getIndex();
        // Moves are offered only toward an existing neighbour: in a section of 3 fields, index 0
        // gets only MOVE_FIELD_DOWN, index 2 only MOVE_FIELD_UP and index 1 both; a lone field
        // gets neither.
        if (index > 0)
        {
          handlers.put(EditOperation.MOVE_FIELD_UP, () -> {
            field.move(-1);
            fireChanged();
          });
        }
        if (index < field.section.size() - 1)
        {
          handlers.put(EditOperation.MOVE_FIELD_DOWN, () -> {
            field.move(1);
            fireChanged();
          });
        }
      }
    }
    // The LinkedHashMap keeps insertion order, so iteration yields the operations in the order
    // they were put above.
    return handlers;
  }

  /**
   * The object new fields go into when the node is selected: the root, an object, an array of
   * objects or an empty object; null for other nodes.
   */
  private static FieldDescriptor getTargetSection(TreeNode node)
  {
    if (node instanceof DatasetRootNode)
      return ((DatasetRootNode) node).root.getSection();
    if (node instanceof EmptyObjectNode)
      return ((EmptyObjectNode) node).getSettings();
    if (node instanceof FieldTreeNode)
    {
      FieldTreeNode field = (FieldTreeNode) node;
      if (field.isObject())
        return (FieldDescriptor) field.node;
      // An array of objects takes new fields into its element object; an array without content, or
      // with a non-object content, gives null.
      if (field.isArray() && ((NestedNode) field.node).getChild() instanceof FieldDescriptor)
        return (FieldDescriptor) ((NestedNode) field.node).getChild();
    }
    return null;
  }

  /**
   * The array whose content the node stands for: a selected array, or the placeholder of an array
   * without content.
   */
  private static NestedNode getTargetArray(TreeNode node)
  {
    // The placeholder of an array without content stands for that array, so selecting it offers
    // the same content choices as the array row.
    if (node instanceof NoContentNode)
      node = node.getParent();
    if (node instanceof FieldTreeNode && ((FieldTreeNode) node).isArray())
      return (NestedNode) ((FieldTreeNode) node).node;
    return null;
  }

  private void rename(FieldTreeNode field)
  {
    NameInputDialog dialog = new NameInputDialog(getShell(), "Rename field", "New name of the field:", field.name, null);
    // Cancelling or closing the dialog stops here, and no listener is called.
    if (dialog.open() != Window.OK)
      return;
    // Surrounding spaces are dropped: "  id " becomes "id".
    String newName = dialog.getValue().trim();
    for (RenameListener listener : renameListeners)
      listener.fieldRenamed(field, field.name, newName);
  }

  private void fireChanged()
  {
    // Runs after each in-place edit made by an action of getFieldMap.
    for (SchemaChangeListener listener : changeListeners)
      listener.schemaChanged();
  }
}

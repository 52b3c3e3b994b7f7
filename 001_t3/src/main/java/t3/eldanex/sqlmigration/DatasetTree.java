package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.actions.MenuBuilder;
import t3.eldanex.actions.MenuUtils;
import t3.utils.CollectionUtils;
import t3.utils.Platform;
import app.utils.gui.TreeEditorActivationStrategy;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.dataset.ColumnLink;
import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.DatasetSpec;
import t3.utils.dataset.JoinNode;
import t3.utils.swtutil.WidgetFactories;

/**
 * Contains a TreeViewer that shows the datasets included in the current
 * mapping. The TreeViewer supports editing a dataset's alias and shows
 * columns for the table or query, the alias and the join condition.
 *
 */
class DatasetTree extends Composite
{
  final TreeViewer treeViewer;

  /**
   *
   * The mapping used to generate the tree displayed by this DatasetTree
   */
  private DatasetSpec mapping;

  /**
   * A callback which is run to edit a dataset's properties. Args: the node's
   * key, the selected join
   */
  private BiConsumer<DatasetDefinition, JoinTreeNode> onEdit = CollectionUtils.emptyBiConsumer();

  private Runnable onCleanUp = CollectionUtils.emptyRunnable();

  /**
   * The selection callback set by setOnSelect
   */
  BiConsumer onSelect = CollectionUtils.emptyBiConsumer();

  public DatasetTree(Composite parent, int style)
  {

    super(parent, style);

    // Extra pixels added to every measured item width.
    int indent = 12;
    TreeColumnLayout layout = new TreeColumnLayout();
    setLayout(layout);
    Tree tree = (Tree) WidgetFactories.treeFactory.create(this);
    // With a custom theme on Windows, the first EraseItem listener is swapped for this tree's own.
    // Index 0 expects at least one listener to be registered already.
    if (Platform.isWindows() && ThemeManager.instance.isCustomTheme())
    {
      tree.removeListener(SWT.EraseItem, tree.getListeners(SWT.EraseItem)[0]);
      tree.addListener(SWT.EraseItem, new TreeEraseListener(this));
    }

    treeViewer = new TreeViewer(tree);
    // Hash lookup needs the tree nodes to have consistent equals and hashCode.
    treeViewer.setUseHashlookup(true);

    TreeViewerColumn nameColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
    layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1));
    nameColumn.getColumn().setText("Table/Query");
    nameColumn.setLabelProvider(new TableQueryLabelProvider(this));

    TreeViewerColumn aliasColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
    layout.setColumnData(aliasColumn.getColumn(), new ColumnWeightData(1));
    aliasColumn.getColumn().setText("Alias");
    aliasColumn.setLabelProvider(new AliasLabelProvider(this));
    aliasColumn.setEditingSupport(new AliasEditingSupport(this, treeViewer));
    var treeEditorActivationStrategy = new TreeEditorActivationStrategy(treeViewer);

    // Editor activation is decided by the given strategy.
    TreeViewerEditor.create(treeViewer, treeEditorActivationStrategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

    TreeViewerColumn joinedOnColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
    layout.setColumnData(joinedOnColumn.getColumn(), new ColumnWeightData(1));
    joinedOnColumn.getColumn().setText("Joined on");
    joinedOnColumn.setLabelProvider(new JoinedOnLabelProvider(this));

    treeViewer.setContentProvider(new TreeContentProvider());

    // Activate the tooltip support
    ColumnViewerToolTipSupport.enableFor(treeViewer);

    // Widens every item by the indent so that text is not clipped.
    tree.addListener(SWT.MeasureItem, (event) -> {
      if (event.type == SWT.MeasureItem)
        event.width += indent;
    });

    // Add Context Menu support
    Menu menu = new Menu(tree);
    tree.setMenu(menu);
    // The menu is rebuilt each time it is shown, so its entries follow the current selection.
    menu.addMenuListener(new TreeMenuListener(this, menu));
  }

  /**
   * Fills the tree's context menu
   */
  final void fillContextMenu(Menu menu)
  {
    MenuBuilder help = new MenuBuilder();
    help.startSection();

    // Null unless exactly one node is selected, in which case neither node-specific item is added.
    TreeNode node = getSingleSelection();

    if (node instanceof JoinTreeNode)
    {
      JoinTreeNode treeItem = (JoinTreeNode) node;
      final JoinNode join = treeItem.join;
      help.addItem("&Edit dataset properties", () -> onEdit.accept(node.getKey(), treeItem));
    }

    help.startSection();
    if (node instanceof DatasetTreeNode)
    {
      // The entry is always listed, but is enabled only when the mapping has unused datasets. This
      // needs setMapping to have been called before.
      help.addItem("Clean up unused datasets", mapping.hasUnusedDatasets(), () -> onCleanUp.run());
    }
    // Old items are cleared first, otherwise entries would pile up on each show.
    MenuUtils.clearMenu(menu);
    MenuUtils.buildMenu(menu, help);
  }

  /**
   * Sets the current mapping for this panel
   */
  public void setMapping(DatasetSpec mapping)
  {
    this.mapping = mapping;
    // Replaces the input with a new root, then expands everything so that all datasets are
    // visible.
    treeViewer.setInput(new TreeInput(mapping));
    treeViewer.expandAll();
  }

  /**
   * Sets the dataset definition held by the tree input and refreshes the
   * tree. Does nothing when there is no input or the definition is unchanged.
   */
  public void setSelectedNode(DatasetDefinition dataset)
  {
    TreeInput rootInput = (TreeInput) treeViewer.getInput();
    if (rootInput == null)
      return;
    // Compared by reference, so a new instance holding equal data still triggers a refresh.
    if (rootInput.definition == dataset)
      return;
    rootInput.definition = dataset;
    refreshTree();
  }

  public void refreshTree()
  {
    this.treeViewer.refresh();
    this.treeViewer.expandAll();

    // Column widths are refit to the new content after every refresh.
    TreeColumn[] treeColumns = treeViewer.getTree().getColumns();
    for (TreeColumn treeColumn : treeColumns)
      treeColumn.pack();
  }

  /**
   * Sets a callback function to be invoked when the user chooses to edit
   * dataset properties
   *
   * @param onEdit
   *          A function expecting the following args: the node's key, the
   *          selected join
   */
  public void setOnEdit(BiConsumer<DatasetDefinition, JoinTreeNode> onEdit)
  {
    this.onEdit = onEdit;
  }

  public void setOnCleanUp(Runnable onCleanUp)
  {
    this.onCleanUp = onCleanUp;
  }

  /**
   * Sets the selection callback
   */
  public void setOnSelect(BiConsumer<String, String> onSelect)
  {
    this.onSelect = onSelect;
  }

  private TreeNode getSingleSelection()
  {
    List selection = getSelections();
    // Returns null for no selection or for a multiple selection.
    if (selection.size() != 1)
      return null;
    return (TreeNode) selection.get(0);
  }

  /**
   * Returns all of the tree's selections
   *
   * @return a list which contains all of the tree's current selections
   */
  private List getSelections()
  {
    List result = new ArrayList();
    IStructuredSelection selection = treeViewer.getStructuredSelection();
    var list = selection.toList();
    for (Object node : list)
    {
      // Each element is cast to TreeNode; other element types would throw ClassCastException.
      result.add((TreeNode) node);
    }
    return result;
  }

  public Pair getJoinSpec()
  {
    TreeNode treeNode = getSingleSelection();
    if (treeNode instanceof DatasetTreeNode)
    {
      DatasetTreeNode dtn = (DatasetTreeNode) treeNode;
      return new Pair(treeNode.getKey(), dtn.getDataset());
    }

    return null;
  }

  /**
   * Joins the given column links with AND, qualifying each left column with
   * the left name and each right column with the right name.
   */
  static String joinCondition(String left, String right, List columns)
  {
    // For example, left "a", right "b" and the links (id, aid), (x, y) give "a.id = b.aid AND a.x
    // = b.y". An empty list gives "".
    return ((List<ColumnLink>) columns).stream().map(pair -> {
      String leftColumn = pair.getLeftColumn();
      String rightColumn = pair.getRightColumn();
      return String.format("%s.%s = %s.%s", left, leftColumn, right, rightColumn);
    }).collect(Collectors.joining(" AND "));
  }

}

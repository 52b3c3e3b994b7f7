package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

import app.veltavio.QualifiedName;
import t3.eldanex.actions.MenuBuilder;
import t3.eldanex.actions.MenuUtils;
import t3.utils.CollectionUtils;
import t3.utils.dataset.ColumnLink;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.FullTableDataset;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.veltavio.jdbc.ForeignKeyDefinition;

/**
 * Edits a one-to-one join: the table of the new dataset, the dataset it is joined to and the
 * column pairs of the join condition (left: a column of the dataset joined to, right: a column of
 * the table). When both sides are picked and no condition exists yet, a foreign key between the
 * two tables fills the condition in.
 */
class MappingEditor extends Composite implements ColumnPickerOwner
{
  private final MappingConfig config;
  private final List<QualifiedName> tables = new ArrayList<>();
  private final List<Dataset> datasets = new ArrayList<>();
  private final List<ColumnLink> links = new ArrayList<>();
  private final Combo tableCombo;
  private final Combo datasetCombo;
  private final TableViewer joinViewer;
  private Runnable onChange = CollectionUtils.emptyRunnable();
  /** The choice as it was when the editor closed: the dialogs read it after that. */
  private int closedTableIndex = -1;
  private int closedDatasetIndex = -1;

  MappingEditor(Composite parent, int style, MappingConfig config)
  {
    super(parent, style);
    this.config = config;
    // The config's lists are copied, so tables added through "Other table..." grow only this
    // editor's list and never config.tables.
    if (config.tables != null)
      tables.addAll(config.tables);
    if (config.datasets != null)
      datasets.addAll(config.datasets);

    setLayout(LayoutBuilder.create().columns(3).build());

    new Label(this, SWT.NONE).setText("Table:");
    tableCombo = new Combo(this, SWT.READ_ONLY);
    tableCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    for (QualifiedName table : tables)
      tableCombo.add(table.getQualifiedName());
    Button otherTable = new Button(this, SWT.PUSH);
    otherTable.setText("Other table...");
    otherTable.addListener(SWT.Selection, e -> {
      // The picker result is cast to QualifiedName. A null result, such as a cancelled pick,
      // leaves the current choice as it is.
      QualifiedName picked = (QualifiedName) config.tablePicker.get();
      if (picked != null)
        selectTable(picked);
    });
    tableCombo.addSelectionListener(new ColumnPickerListener(this));

    new Label(this, SWT.NONE).setText("Joined to dataset:");
    datasetCombo = new Combo(this, SWT.READ_ONLY);
    // The grid has three columns and this row has no button, so the combo spans the last two.
    datasetCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
    for (Dataset dataset : datasets)
      datasetCombo.add(dataset.getName());
    datasetCombo.addSelectionListener(new ColumnPickerListener(this));

    Label joinLabel = new Label(this, SWT.NONE);
    joinLabel.setText("Join condition (all pairs of columns must be equal):");
    joinLabel.setLayoutData(LayoutDataBuilder.create().span(3, 1).build());

    // The table takes two columns and the Add/Remove buttons fill the third.
    Table table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setLayoutData(LayoutDataBuilder.create().grab(true, true).span(2, 1).build());
    joinViewer = new TableViewer(table);
    joinViewer.setContentProvider(ArrayContentProvider.getInstance());

    TableViewerColumn leftColumn = new TableViewerColumn(joinViewer, SWT.NONE);
    leftColumn.getColumn().setText("Column of the dataset joined to");
    leftColumn.getColumn().setWidth(200);
    leftColumn.setLabelProvider(new JoinColumnLabelProvider(this));
    leftColumn.setEditingSupport(new JoinEditor(this, joinViewer, true));

    TableViewerColumn equalsColumn = new TableViewerColumn(joinViewer, SWT.NONE);
    equalsColumn.getColumn().setWidth(30);
    equalsColumn.setLabelProvider(new EqualsLabelProvider(this));

    TableViewerColumn rightColumn = new TableViewerColumn(joinViewer, SWT.NONE);
    rightColumn.getColumn().setText("Column of the table");
    rightColumn.getColumn().setWidth(200);
    rightColumn.setLabelProvider(new ColumnNameLabelProvider(this));
    rightColumn.setEditingSupport(new JoinEditor(this, joinViewer, false));

    Composite buttons = new Composite(this, SWT.NONE);
    buttons.setLayout(LayoutBuilder.create().build());
    buttons.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).build());
    Button add = new Button(buttons, SWT.PUSH);
    add.setText("Add");
    add.addListener(SWT.Selection, e -> addCondition());
    Button remove = new Button(buttons, SWT.PUSH);
    remove.setText("Remove");
    remove.addListener(SWT.Selection, e -> removeSelectedConditions());

    Menu menu = new Menu(table);
    table.setMenu(menu);
    menu.addMenuListener(new MenuShownListener(this, menu));

    joinViewer.setInput(links);
    // Combos cannot be read once disposed, and getQuery and getConfig are still called after the
    // editor closes. The selections are therefore saved here at disposal.
    addDisposeListener(e -> {
      closedTableIndex = tableCombo.getSelectionIndex();
      closedDatasetIndex = datasetCombo.getSelectionIndex();
    });
  }

  private void addCondition()
  {
    // A new pair starts with both columns null. Validation reports it as incomplete until both
    // sides are picked.
    links.add(new ColumnLink(null, null));
    joinViewer.refresh();
  }

  private void removeSelectedConditions()
  {
    IStructuredSelection selection = joinViewer.getStructuredSelection();
    // Every selected pair is removed from the backing list, and the viewer is refreshed to match
    // it.
    links.removeAll(selection.toList());
    joinViewer.refresh();
  }

  /**
   * The join table's context menu: add a pair of columns, or remove the selected pairs.
   */
  @Override
  public void populateMenu(Menu menu)
  {
    MenuBuilder builder = new MenuBuilder();
    builder.addItem("Add condition", this::addCondition);
    // "Remove condition" is disabled while no row is selected.
    builder.addItem("Remove condition", !joinViewer.getStructuredSelection().isEmpty(), this::removeSelectedConditions);
    // The menu is cleared and rebuilt each time it is shown, so the enabled state follows the
    // current selection.
    MenuUtils.clearMenu(menu);
    MenuUtils.buildMenu(menu, builder);
  }

  /**
   * Called when the table or the dataset joined to changes: the columns offered change with them.
   */
  @Override
  public void refreshColumns()
  {
    tableOrDatasetChanged();
  }

  void setOnChange(Runnable onChange)
  {
    this.onChange = onChange;
  }

  /**
   * Shows the config's current choice: the dataset joined to, the table and the join condition.
   */
  void load(MappingConfig loaded)
  {
    // The table is selected first. selectTable may fill links from a foreign key and fires
    // onChange, but links are cleared below and replaced by the loaded conditions.
    if (loaded.table != null)
      selectTable(loaded.table);
    if (loaded.joinedDataset != null)
      datasetCombo.select(datasets.indexOf(loaded.joinedDataset));
    links.clear();
    if (loaded.joinConditions != null)
      for (Object link : loaded.joinConditions)
        links.add(new ColumnLink(((ColumnLink) link).getLeftColumn(), ((ColumnLink) link).getRightColumn()));
    joinViewer.refresh();
  }

  private void selectTable(QualifiedName table)
  {
    // tables and the combo items are kept index-aligned. An unknown table is appended to both, so
    // tables.get(i) always matches combo item i.
    int index = tables.indexOf(table);
    if (index < 0)
    {
      tables.add(table);
      tableCombo.add(table.getQualifiedName());
      index = tables.size() - 1;
    }
    tableCombo.select(index);
    tableOrDatasetChanged();
  }

  private void tableOrDatasetChanged()
  {
    // Foreign-key pairs are filled in only while no condition exists, so pairs the user entered
    // are never overwritten. onChange runs in either case.
    if (links.isEmpty())
    {
      links.addAll(foreignKeyLinks());
      joinViewer.refresh();
    }
    onChange.run();
  }

  /**
   * The column pairs of the first foreign key between the dataset's table and the picked table,
   * in either direction; empty when there is none.
   */
  private List<ColumnLink> foreignKeyLinks()
  {
    QualifiedName table = getQuery();
    Dataset dataset = getConfig();
    // Only a whole-table dataset has a table reference to match against foreign keys. Anything
    // else, or a missing key list, yields no suggestion.
    if (table == null || !(dataset instanceof FullTableDataset) || config.foreignKeys == null)
      return Collections.emptyList();
    QualifiedName datasetTable = ((FullTableDataset) dataset).getTableRef().normalize();
    // Both tables and every key table are normalized before comparison, so all sides of each match
    // are compared in the same form.
    QualifiedName picked = table.normalize();
    for (Object item : config.foreignKeys)
    {
      ForeignKeyDefinition key = (ForeignKeyDefinition) item;
      List<String> datasetColumns;
      List<String> tableColumns;
      // When the dataset's table holds the foreign key, its foreign columns go on the left. In the
      // reverse direction its primary columns go on the left.
      if (Objects.equals(key.getForeignTable().normalize(), datasetTable) && Objects.equals(key.getPrimaryTable().normalize(), picked))
      {
        datasetColumns = key.getForeignColumns();
        tableColumns = key.getPrimaryColumns();
      }
      else if (Objects.equals(key.getPrimaryTable().normalize(), datasetTable) && Objects.equals(key.getForeignTable().normalize(), picked))
      {
        datasetColumns = key.getPrimaryColumns();
        tableColumns = key.getForeignColumns();
      }
      else
        continue;
      List<ColumnLink> result = new ArrayList<>();
      // Columns are paired by position and pairing stops at the shorter list. For example, 2
      // foreign and 3 primary columns give 2 pairs.
      for (int i = 0; i < datasetColumns.size() && i < tableColumns.size(); i++)
        result.add(new ColumnLink(datasetColumns.get(i), tableColumns.get(i)));
      // The first matching key wins; any later keys between the same two tables are ignored.
      return result;
    }
    return Collections.emptyList();
  }

  /**
   * Column names of the dataset joined to.
   */
  List<String> getJoinedColumns()
  {
    Dataset dataset = getConfig();
    // Column names are resolved through config.source on each call, so the list follows the
    // dataset currently picked.
    return dataset == null ? Collections.emptyList() : config.source.resolveByQuery(dataset);
  }

  /**
   * Column names of the picked table.
   */
  List<String> getTableColumns()
  {
    QualifiedName table = getQuery();
    return table == null ? Collections.emptyList() : config.source.resolveByTable(table);
  }

  /**
   * The dataset joined to, or null while none is picked.
   */
  public Dataset getConfig()
  {
    // After disposal the index saved by the dispose listener stands in for the combo's selection.
    int index = datasetCombo.isDisposed() ? closedDatasetIndex : datasetCombo.getSelectionIndex();
    return index < 0 ? null : datasets.get(index);
  }

  /**
   * The table of the new dataset, or null while none is picked.
   */
  public QualifiedName getQuery()
  {
    // Reads the saved index once the combo is disposed; -1 means no table was picked.
    int index = tableCombo.isDisposed() ? closedTableIndex : tableCombo.getSelectionIndex();
    return index < 0 ? null : tables.get(index);
  }

  /**
   * The column pairs of the join condition.
   */
  public List getValues()
  {
    // The list is a new one, but it holds the same ColumnLink objects the table edits.
    return new ArrayList<>(links);
  }

  public boolean isValid()
  {
    return getValidationError() == null;
  }

  /**
   * Title and message of the first problem, or null when the join can be used.
   */
  public Pair getValidationError()
  {
    // Checks run in this order and only the first problem is returned: table, then dataset, then
    // an empty condition, then incomplete pairs.
    if (getQuery() == null)
      return new Pair("No table", "Please choose the table of the new dataset");
    if (getConfig() == null)
      return new Pair("No dataset", "Please choose the dataset to join the table to");
    if (links.isEmpty())
      return new Pair("No join condition", "Please add at least one pair of columns to join on");
    for (ColumnLink link : links)
      if (StringUtils.isBlank(link.getLeftColumn()) || StringUtils.isBlank(link.getRightColumn()))
        return new Pair("Incomplete join condition", "Please choose both columns of every pair");
    return null;
  }
}

/*
 * Builds a panel that lists unused datasets in a three-column table (Table/Query, Alias, Joined
 * on), with a separator and a NestedObjectPanel below it. Each table row is a JoinNode, and a
 * separate label provider formats each column. When the selection changes, the selected dataset's
 * name goes into the nested panel and the JoinNode goes to the onSelect callback. The first row is
 * selected as the panel is built.
 */
package t3.eldanex.sqlmigration;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.docsview.DocsTableViewer;
import t3.utils.dataset.JoinNode;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swtutil.WidgetFactories;

/**
 * A panel which lets the user select one of the unused datasets
 *
 */
public class UnusedDatasetChooser extends Composite
{
  private final NestedObjectPanel searchField;

  /**
   * A panel which lets the user select one of the unused datasets
   *
   * @param items the items from which the panel is to choose
   * @param onSelect the callback invoked when the selection changes
   */
  public UnusedDatasetChooser(Composite parent, List items, Consumer onSelect)
  {

    super(parent, 0);
    // Outer margins are 10 on each side, and children are spaced 10 apart horizontally and 15
    // apart vertically.
    setLayout(LayoutBuilder.create().margins(10, 10).spacing(10, 15).padding(0, 0, 5, 15).build());

    Composite header = new Composite(this, SWT.NONE);
    // The header area takes a preferred height of 220; SWT.DEFAULT leaves its width to the layout.
    header.setLayoutData(LayoutDataBuilder.create().grab(true, true).size(SWT.DEFAULT, 220).build());
    header.setLayout(LayoutBuilder.create().build());

    Label headerLabel = new Label(header, SWT.NONE);
    headerLabel.setText("Select one of the following unused datasets:");

    Table table = (Table) WidgetFactories.tableFactory.create(header);
    table.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

    TableColumn tableColumn = new TableColumn(table, SWT.NONE);
    tableColumn.setText("Table/Query");
    // Starting widths are 120, 100 and 220 pixels; the Joined on column is the widest.
    tableColumn.setWidth(120);

    TableColumn tableColumn_1 = new TableColumn(table, SWT.NONE);
    tableColumn_1.setText("Alias");
    tableColumn_1.setWidth(100);

    TableColumn tableColumn_2 = new TableColumn(table, SWT.NONE);
    tableColumn_2.setText("Joined on");
    tableColumn_2.setWidth(220);

    TableViewer viewer = new DocsTableViewer(table);

    TableViewerColumn viewColumn = new TableViewerColumn(viewer, tableColumn);
    TableViewerColumn viewColumn_1 = new TableViewerColumn(viewer, tableColumn_1);
    TableViewerColumn viewColumn_2 = new TableViewerColumn(viewer, tableColumn_2);

    // All three label providers take this chooser as their owner.
    viewColumn.setLabelProvider(new DatasetLabelProvider(this));
    viewColumn_1.setLabelProvider(new DatasetNameLabelProvider(this));
    viewColumn_2.setLabelProvider(new UnusedDatasetJoinLabelProvider(this));

    Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
    separator.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

    // Created after the separator, the nested panel sits below the table; getSearchField exposes
    // it to callers.
    searchField = new NestedObjectPanel(this, 0);

    // ArrayContentProvider treats each element of the input array as one row.
    viewer.setContentProvider(new ArrayContentProvider());

    viewer.addSelectionChangedListener((event) -> {
      Object selection = viewer.getStructuredSelection().getFirstElement();
      // A selection that is not a JoinNode, including an empty selection whose first element is
      // null, is ignored.
      if (selection instanceof JoinNode)
      {
        searchField.setNestedName(((JoinNode) selection).getDataset().getName());
        onSelect.accept(((JoinNode) selection));
      }
    });

    // Show the items and select the first one
    viewer.setInput(items.toArray());
    viewer.refresh();
    // With an empty items list there is no row 0, so nothing is selected and the check below does
    // nothing.
    table.setSelection(0);

    // Table.setSelection does not notify the viewer's selection listeners, so the same update is
    // repeated here for the first row.
    Object selection = viewer.getStructuredSelection().getFirstElement();
    if (selection instanceof JoinNode)
    {
      searchField.setNestedName(((JoinNode) selection).getDataset().getName());
      onSelect.accept(((JoinNode) selection));
    }

  }

  public NestedObjectPanel getSearchField()
  {
    // Returns the single panel instance created in the constructor.
    return searchField;
  }

}

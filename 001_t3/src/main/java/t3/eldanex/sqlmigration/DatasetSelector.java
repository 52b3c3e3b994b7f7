package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.veltavio.QualifiedName;
import t3.utils.CollectionUtils;
import app.utils.gui.ContentViewer;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A combo box which also lists some recently-selected QualifiedNames
 *
 */
class DatasetSelector extends Composite
{
  private final ContentViewer chooser;
  private Consumer onChange = CollectionUtils.emptyConsumer();
  /**
   * The names shown in the dropdown, with picks added through "other", are kept in this list.
   */
  private List chosen = new ArrayList();

  /**
   * A combo box which also lists some recently-selected QualifiedNames
   *
   * @param otherFilter a Supplier that the returns the QualifiedName that should be appended to the dropdown
   * menu when the user clicks the "other" menu item
   */
  DatasetSelector(Composite parent, List items, QualifiedName selected, Supplier otherFilter)
  {
    this(parent, otherFilter);
    setItems(items, selected);
  }

  DatasetSelector(Composite parent, Supplier otherFilter)
  {
    super(parent, 0);
    setLayout(LayoutBuilder.create().build());
    chooser = new ContentViewer(this, (Function) item -> ((SelectorItem) item).getLabel());
    chooser.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    // The filter doubles as the "other" handler: when it meets that item, it asks otherFilter for
    // a name and adds it to the list. The filter returns false for "other" when it runs the
    // handler.
    chooser.addFilter((item) -> {
      SelectorItem mti = (SelectorItem) item;
      if (mti.isOther)
      {
        QualifiedName more = (QualifiedName) otherFilter.get();
        if (more != null)
        {
          // Copied before adding, so the list passed in by the caller is never changed.
          chosen = new ArrayList(chosen);
          // Duplicate names are not added again.
          if (!chosen.contains(more))
          {
            chosen.add(more);
          }
          // Refresh the contents of the dropdown
          setItems(chosen, more);
          onChange.accept(more);
        }
        // Returning false means the handler always runs from the filter. If otherFilter returns
        // null, nothing changes.
        return false;
      }
      return true;
    });

    chooser.addSelectionHandler((Consumer) (item) -> {
      onChange.accept(((SelectorItem) item).dataset);
    });
  }

  private void setItems(List items, QualifiedName selected)
  {
    chosen = items;
    List selectables = toItems(items);
    // Selection is matched by SelectorItem equality, which compares isOther and the dataset.
    chooser.setItems(selectables, SelectorItem.of(selected));
  }

  /**
   * Converts the given list of QualifiedNames to selector items, adding an
   * empty item when the list is empty and an "other" item at the end
   *
   * @return a list of SelectorItem
   */
  private List toItems(List items)
  {
    List result = new ArrayList();
    ((List<QualifiedName>) items).stream().map(SelectorItem::of).forEach(result::add);
    // An empty list gets a blank item, so the combo never holds only "other".
    if (result.isEmpty())
    {
      result.add(SelectorItem.createNullItem());
    }
    result.add(SelectorItem.createOtherItem());
    return result;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    chooser.setEnabled(enabled);
  }

  public void select(QualifiedName name)
  {
    chooser.setSelection(SelectorItem.of(name));
  }

  /**
   * Sets a callback function that is run when the selection changes
   *
   * @param onChange
   *          a consumer of QualifiedName. Receives null when no item is
   *          selected
   */
  public void setOnChange(Consumer onChange)
  {
    this.onChange = onChange;
  }
}

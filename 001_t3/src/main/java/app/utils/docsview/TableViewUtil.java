/*
 * Static helpers over the table form of a DocsViewModel: applying its stored table state until
 * every field is visible, dropping sort state by returning to the original model, and gathering
 * the fields of nested object and array tables breadth first.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import utils.docsview.tableview.DocsField;
import utils.docsview.tableview.DocsRow;
import utils.docsview.tableview.DocsViewModel;
import utils.docsview.tableview.SortColumn;

public final class TableViewUtil {
  private TableViewUtil() {
  }

  /**
   * A missing table state is replaced with a new default one. Each pass rebuilds the model from
   * that state, then tests and updates every field, with visibility tested before updateField runs
   * on that field. The loop repeats until one pass finds every field visible, so an empty field
   * list ends after a single pass.
   */
  public static DocsViewModel applyTableState(DocsViewModel source) {
    DocsTableViewState tableState = source.getViewState().getTableState();
    if (tableState == null) {
      tableState = new DocsTableViewState();
    }

    boolean done;
    do {
      done = true;
      source = source.withTableState(tableState);

      for (DocsField field : source.getFields()) {
        done &= tableState.isFieldVisible(source, field);
        tableState.updateField(source, field, true);
      }
    } while (!done);

    return source;
  }

  /**
   * Clears the stored table state in place when present, then returns the model's original, so
   * callers must use the returned model rather than the one passed in.
   */
  public static DocsViewModel resetSortState(DocsViewModel model) {
    DocsTableViewState tableState = model.getViewState().getTableState();
    if (tableState != null) {
      tableState.reset();
    }

    return model.getOriginal();
  }

  /**
   * Collects all fields in nested tables (object and array values)
   */
  public static List collectNestedTables(DocsViewModel source) {
    // Breadth first over models, starting at source: each model is probed through object
    // navigation, array navigation and the values in its rows, and every nested model that
    // qualifies adds its fields to the result and is queued to be probed in turn.
    List table = new ArrayList();
    Deque<DocsViewModel> queue = new LinkedList<>();
    queue.add(source);
    while (!queue.isEmpty()) {
      DocsViewModel model = queue.removeFirst();
      // collect nested object fields' columns
      for (DocsField field : model.getFields()) {
        DocsViewModel nested = model.navigate(field, FieldType.OBJECT);
        // Counts only when navigation yields a different model object with at least one Data
        // column.
        if (nested != model && nested.getFields()
                                     .stream()
                                     .anyMatch(f -> f.getSortColumn() == SortColumn.Data)) {
          table.addAll(nested.getFields());
          queue.add(nested);
        }
      }
      // collect nested array fields' columns when they have any nested values
      for (DocsField field : model.getFields()) {
        DocsViewModel nested = model.navigate(field, FieldType.ARRAY);
        // Array tables also qualify through ArrayValue columns.
        if (nested != model && nested.getFields()
                                     .stream()
                                     .anyMatch(f -> f.getSortColumn() == SortColumn.Data
                                         ||
                                         f.getSortColumn() == SortColumn.ArrayValue)) {
          table.addAll(nested.getFields());
          queue.add(nested);
        }
      }
      // collect the columns of nested values found in the rows
      for (DocsField field : model.getFields()) {
        for (DocsRow row : model.getRows()) {
          DocumentField value = field.findValueIn(row).orElse(null);
          // Rows without a value for this field are skipped.
          if (value == null) {
            continue;
          }

          DocsViewModel subModel = model.subModel(value);
          if (subModel != model && subModel.getFields()
                                           .stream()
                                           .anyMatch(f -> f.getSortColumn() == SortColumn.Data
                                               ||
                                               f.getSortColumn() == SortColumn.ArrayValue)) {
            table.addAll(subModel.getFields());
            queue.add(subModel);
          }
        }
      }
    }
    return table;
  }


}

/*
 * Field list of the export options: a checkable one-column table of field names that the user can
 * tick, reorder, sort, extend with custom names and prune. The items list is the model; most
 * actions change it, refresh the viewer and then pass FieldItem.checkedFieldNames(items) to
 * changeListener, so the caller sees the ticked names in table order. setFields or
 * setDisplayedFields must run first, since they create items and fieldOrder, which the
 * comparators, button states and moves read. Sorting keeps custom fields last, and the natural
 * order follows each name's position in the last supplied name list.
 */
package t3.utils.export.sqlopts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.FieldTable;
import t3.utils.Platform;
import app.utils.docsview.DocsFocusStrategy;
import utils.docsview.tableview.SortOrder;
import app.utils.document.DocumentField;
import t3.utils.export.nodes.ExportSource;
import app.utils.gui.TableEditorActivation;
import t3.utils.widgets.LayoutDataBuilder;

public class FieldSelectionPanel extends AbstractFieldPicker {
   
   // custom fields are always listed after the other fields
   private Comparator<FieldItem> ascendingComparator = (first, second) -> {
      // Example: a custom "zeta" against a regular "alpha" returns 1 before any names are
      // compared, so the custom row sorts later.
      if (first.customField && !second.customField) {
         return 1;
      } else if (!first.customField && second.customField) {
         return -1;
      }
      return first.getDisplayText().compareTo(second.getDisplayText());
   };
   
   private Comparator<FieldItem> descendingComparator = (first, second) -> {
      if (first.customField && !second.customField) {
         return 1;
      } else if (!first.customField && second.customField) {
         return -1;
      }
      // Only the name comparison is negated, so custom rows still stay at the end; "b" against "a"
      // gives 1 * -1 = -1, putting b first.
      return first.getDisplayText().compareTo(second.getDisplayText()) * -1;
   };
   
   private Comparator<FieldItem> naturalComparator = (first, second) -> {
      if (first.customField && !second.customField) {
         return 1;
      } else if (!first.customField && second.customField) {
         return -1;
      }
      // Position in fieldOrder decides: with fieldOrder [id, name], id sorts before name. A name
      // missing from fieldOrder gets indexOf -1 and sorts ahead of every listed name.
      return Integer.compare(this.fieldOrder.indexOf(first.fieldName), this.fieldOrder.indexOf(second.fieldName));
   };
   
   /**
    * Receives ticked field names after most changes; applyItems hands it the whole incoming name
    * list instead.
    */
   Consumer changeListener;
   /**
    * Table rows in display order; sorts, moves and removals edit this list in place.
    */
   List items;
   /**
    * Name order from the last setFields or setDisplayedFields call, read only by the natural
    * comparator.
    */
   private List fieldOrder;
   
   public FieldSelectionPanel(Composite parent, ExportSource source, Consumer changeListener) {
      super(parent, source);
      this.changeListener = changeListener;
   }
   
   @Override
   protected FieldTable createFieldTable(Composite parent) {
      Composite holder = new Composite(parent, SWT.BORDER);
      // The height hint keeps the table about 175 pixels tall.
      holder.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 175).create());
      fieldTable = FieldTable.create(holder);
      Table table = fieldTable.getTable();
      table.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true, true).create());
      TableColumn nameColumn = new TableColumn(table, SWT.NONE);
      nameColumn.setText("Fields");
      TableColumnLayout tableLayout = new TableColumnLayout();
      tableLayout.setColumnData(nameColumn, new ColumnWeightData(30));
      holder.setLayout(tableLayout);
      table.pack();
      // On macOS and Linux, starting a drag first moves focus onto the table.
      if (Platform.isMac() || Platform.isLinux()) {
         table.addDragDetectListener(e -> table.setFocus());
      }
      table.addListener(SWT.EraseItem, new ColumnDragFilter(this));
      DocsFocusStrategy focusCellHighlighter = new DocsFocusStrategy(fieldTable);
      TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(fieldTable,
            focusCellHighlighter);
      // The focus cell manager attached itself to the viewer when constructed.
      TableEditorActivation tableEditorActivation = new TableEditorActivation(fieldTable);
      // Tab moves the editor vertically between rows, and editing can start from the keyboard,
      // driven by the focus cell manager above.
      TableViewerEditor.create(fieldTable, focusCellManager, tableEditorActivation, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
      fieldTable.setContentProvider(contentProvider);
      fieldTable.setCheckStateProvider(new CheckStateProvider(this));
      // Any selection change re-evaluates which of the add, remove and move buttons are enabled.
      fieldTable.addSelectionChangedListener(e -> updateButtonStates());
      // Checkbox clicks go through setFieldsTicked, so ticking one row inside a multi-row
      // selection ticks every selected row.
      fieldTable.addCheckStateListener(e -> setFieldsTicked(e.getElement(), e.getChecked()));
      TableViewerColumn column = new TableViewerColumn(fieldTable, nameColumn);
      column.setLabelProvider(new FieldLabelProvider(this));
      column.setEditingSupport(new FieldEditingSupport(this, fieldTable, holder));
      
      return fieldTable;
   }
   
   @Override
   protected IStructuredSelection getSelectedFields() {
      return fieldTable.getStructuredSelection();
   }
   
   @Override
   protected List getFields() {
      // Callers get a copy, so changes they make to the returned list do not reach items.
      return new ArrayList(items);
   }
   
   @SuppressWarnings({"unchecked", "rawtypes"})
   final void updateButtonStates() {
      if (busy) {
         addItem.setEnabled(false);
         removeItem.setEnabled(false);
         moveUpItem.setEnabled(false);
         moveDownItem.setEnabled(false);
      } else {
         addItem.setEnabled(true);
         IStructuredSelection selection = fieldTable.getStructuredSelection();
         if (selection.isEmpty()) {
            removeItem.setEnabled(false);
            moveUpItem.setEnabled(false);
            moveDownItem.setEnabled(false);
         } else {
            removeItem.setEnabled(isUsingAllSelectedTicked());
            FieldItem first = (FieldItem)selection.getFirstElement();
            moveUpItem.setEnabled(items.indexOf(first) > 0);
            // Example: with 5 items and 2 rows selected starting at index 2, 2 + 2 < 5 keeps down
            // enabled; starting at index 3 gives 5, which is not less, so it turns off. The sum
            // only holds when the selection is a contiguous block.
            moveDownItem.setEnabled(items.indexOf(first) + selection.size() < items.size());
         }
      }
   }
   
   /**
    * Whether every selected row is a field the user added, so that all of them can be removed.
    */
   private boolean isUsingAllSelectedTicked() {
      List selected = fieldTable.getStructuredSelection().toList();
      // An empty selection yields false, since allMatch alone is true on an empty stream.
      return !selected.isEmpty() && ((List<FieldItem>) selected).stream().allMatch(FieldItem::isRemovable);
   }
   
   @SuppressWarnings({"unchecked", "rawtypes"})
   @Override
   protected void setFieldsTicked(Object toggledField, boolean ticked) {
      IStructuredSelection selection = fieldTable.getStructuredSelection();
      if (toggledField == null) {
         toggledField = selection.getFirstElement();
      }
      List selectedElements = selection.toList();
      
      if (selectedElements.contains(toggledField)) {
         for (FieldItem item : (List<FieldItem>) selectedElements) {
            item.setChecked(ticked);
         }
      } else if (toggledField != null){
         ((FieldItem)toggledField).setChecked(ticked);
      }
      fieldTable.refresh();
      changeListener.accept(FieldItem.checkedFieldNames(items));
   }
   
   @Override
   protected void applySortField(SortOrder selected) {
      switch (selected) {
         case Ascending:
            items.sort(ascendingComparator);
            break;
         case Descending:
            items.sort(descendingComparator);
            break;
         case Natural:
            items.sort(naturalComparator);
            break;
      }
      fieldTable.setInput(new ArrayList(items));
      fieldTable.refresh();
      changeListener.accept(FieldItem.checkedFieldNames(items));
   }
   
   @Override
   protected void setDisplayedFields(List documents) {
      List fields = (List) ((List<DocumentField>) documents).stream().map(DocumentField::getPath).collect(Collectors.toList());
      applyItems(fields);
      fieldOrder = fields;
      selectSortField(SortOrder.Natural);
   }
   
   @SuppressWarnings({"unchecked", "rawtypes"})
   public void setFields(List fieldNames) {
      applyItems(fieldNames);
      fieldOrder = fieldNames;
      selectSortField(SortOrder.Natural);
      showPreviousSelectionStatus(fieldNames.size());
   }
   
   @SuppressWarnings({"unchecked", "rawtypes"})
   private void applyItems(List fieldNames) {
      changeListener.accept(fieldNames);
      items = FieldItem.fromFieldNames(fieldNames);
      fieldTable.setInput(items);
      fieldTable.refresh();
      updateButtonStates();
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public void addCustomField() {
      FieldItem newField = new FieldItem("", true);
      fieldTable.add(newField);
      fieldTable.setSelection(new StructuredSelection(newField));
      fieldTable.editElement(newField, 0);
   }
   
   @Override
   public void removeCustomField() {
      Iterator itt = fieldTable.getStructuredSelection().iterator();
      while(itt.hasNext()) {
         FieldItem item = (FieldItem)itt.next();
         if (item.isRemovable()) {
            fieldTable.remove(item);
            items.remove(item);
         }
      }
      changeListener.accept(FieldItem.checkedFieldNames(items));
   }
   
   @SuppressWarnings("unchecked")
   @Override
   protected void moveFieldUp() {
      IStructuredSelection selection = fieldTable.getStructuredSelection();
      FieldItem firstSelected = (FieldItem)selection.getFirstElement();
      int index = items.indexOf(firstSelected);
      if (index > 0) {
         
         for (FieldItem item : (List<FieldItem>)selection.toList()) {
            int selectedIndex = items.indexOf(item);
            Collections.swap(items, selectedIndex, selectedIndex - 1);
         }
         // index is the first row's old position, so it now sits at index - 1; up stays enabled
         // only while that is above 0, e.g. index 1 disables it.
         moveUpItem.setEnabled(index - 1 > 0);
         moveDownItem.setEnabled(true);
         fieldTable.setInput(items);
         fieldTable.refresh();
      }
      changeListener.accept(FieldItem.checkedFieldNames(items));
   }
   
   @SuppressWarnings("unchecked")
   @Override
   protected void moveFieldDown() {
      // An empty selection returns at once without reporting to changeListener.
      List<FieldItem> selection = fieldTable.getStructuredSelection().toList();
      if (selection.isEmpty()) {
         return;
      }
      // The bottom row must move first; otherwise a lower selected row would be swapped back up by
      // the row above it. Example: with [a,b,c,d] and b,c selected, c moves first to give
      // [a,b,d,c], then b gives [a,d,b,c].
      Collections.reverse(selection);
      FieldItem lastSelected = selection.get(0);
      int index = items.indexOf(lastSelected);
      if (index < items.size() - 1) {
         for (FieldItem item : selection) {
            int selectedIndex = items.indexOf(item);
            Collections.swap(items, selectedIndex, selectedIndex + 1);
         }
         moveUpItem.setEnabled(true);
         // The last selected row now sits at index + 1, so down stays enabled only while that is
         // below size - 1, i.e. index < size - 2.
         moveDownItem.setEnabled(index < items.size() - 2);
         fieldTable.setInput(items);
         fieldTable.refresh();
      }
      changeListener.accept(FieldItem.checkedFieldNames(items));
   }
   
   @SuppressWarnings("unchecked")
   @Override
   protected void selectAllFields(boolean sel) {
      for (FieldItem item : (List<FieldItem>) items) {
         item.setChecked(sel);
      }
      fieldTable.refresh();
      changeListener.accept(FieldItem.checkedFieldNames(items));
   }
}

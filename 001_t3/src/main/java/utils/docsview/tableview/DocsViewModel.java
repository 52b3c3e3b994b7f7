/*
 * Builds a table's rows and columns from a content object: the DocumentField children of the
 * content become rows, and the fields found inside container children become columns. The columns
 * can be put in alphabetical order, and user-added columns are appended. Rows are ordered by the
 * shared ViewState's sort column through compareCells. navigate and subModel build models over
 * nested values, and each of those records the model it came from in previous; getParentModel,
 * getFilterOptions and buildContext walk or test that chain. The remembered selection is the only
 * mutable state, and withViewState and rebuildModel carry it over to the new model.
 */
package utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.ReadOnlyAware;
import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayValue;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * What the table view shows: documents (or the values of a level stepped into) as rows and their
 * fields as columns. A model is immutable apart from its remembered selection; the with* methods
 * and the navigation methods give new models. Models stepped into keep the model they came from.
 */
public final class DocsViewModel {

    /**
     * The view settings shared by the models of one table: column widths and flags, the sort
     * column and order, and the columns the user added.
     */
    public static final class ViewState {

        /**
         * Handed to DocsTableViewState.isMarked while columns are built, so it decides which
         * object columns are split into their embedded fields; null means none are split.
         */
        private final DocsTableViewState tableState;
        private final String sortFieldName;
        private final SortOrder sortOrder;
        private final Set<ExtraColumn> extraColumns;
        /**
         * Read by buildFields; false keeps the columns in the order their fields were first met.
         */
        private final boolean keysSorted;

        public ViewState(DocsTableViewState tableState) {
            // No sort, natural order, no extra columns and columns in discovery order.
            this(tableState, null, SortOrder.Natural, Collections.emptySet(), false);
        }

        private ViewState(DocsTableViewState tableState, String sortFieldName, SortOrder sortOrder, Set<ExtraColumn> extraColumns,
                          boolean keysSorted) {
            this.keysSorted = keysSorted;
            this.tableState = tableState;
            this.sortFieldName = sortFieldName;
            this.sortOrder = sortOrder;
            // The copy keeps the caller's iteration order and drops duplicates under
            // ExtraColumn.equals (same label and type), so later changes to the caller's set do
            // not reach this state.
            this.extraColumns = Collections.unmodifiableSet(new LinkedHashSet<>(extraColumns));
        }

        public DocsTableViewState getTableState() {
            return tableState;
        }

        public SortOrder getSortOrder() {
            return sortOrder;
        }

        public Optional<String> getSortFieldName() {
            // A name stored with Natural is hidden: withSort("age", Natural) makes this empty, so
            // getSortField finds no sort and the rows stay in loaded order.
            return sortOrder == SortOrder.Natural ? Optional.empty() : Optional.ofNullable(sortFieldName);
        }

        public Set<ExtraColumn> getExtraColumns() {
            return extraColumns;
        }

        public ViewState withExtraColumns(Set<ExtraColumn> columns) {
            return new ViewState(tableState, sortFieldName, sortOrder, columns, keysSorted);
        }

        public ViewState withTableState(DocsTableViewState state) {
            return new ViewState(state, sortFieldName, sortOrder, extraColumns, keysSorted);
        }

        /**
         * The name is matched against the column names of each model built with this state; a null
         * name or a name that no column has leaves the rows unsorted.
         */
        public ViewState withSort(String fieldName, SortOrder order) {
            return new ViewState(tableState, fieldName, order, extraColumns, keysSorted);
        }

        /** Whether the columns are in alphabetical order (the _id column first). */
        public boolean isKeysSorted() {
            return keysSorted;
        }

        public ViewState withKeysSorted(boolean sorted) {
            return new ViewState(tableState, sortFieldName, sortOrder, extraColumns, sorted);
        }
    }

    /**
     * One of the shapes childrenOf accepts; content of any other type, or null, gives a model with
     * no rows and no columns.
     */
    private final Object content;
    private final ViewState viewState;
    private final ViewLevelPath levelPath;
    /**
     * The model this one was stepped into from, and null at the top level; buildContext uses it to
     * tell a top-level model apart.
     */
    private final DocsViewModel previous;
    private final ReadOnlyAware readOnly;
    private final List<DocsRow> rows;
    private final List<DocsField> fields;
    /**
     * Never null, because updateSelection maps null to EMPTY.
     */
    private SelectionFactory selection = SelectionFactory.EMPTY;

    /**
     * @param content a DocumentCollection, a document or array whose children are the rows, or a
     *            list of the rows' fields
     */
    public static DocsViewModel of(Object content, ViewState viewState, ReadOnlyAware readOnly) {
        return new DocsViewModel(content, viewState, ViewLevelPath.ROOT, null, readOnly);
    }

    private DocsViewModel(Object content, ViewState viewState, ViewLevelPath levelPath, DocsViewModel previous, ReadOnlyAware readOnly) {
        this.content = content;
        this.viewState = viewState;
        this.levelPath = levelPath;
        this.previous = previous;
        this.readOnly = readOnly;
        // Fields must be built before rows: sortRows finds the sort column through getSortField,
        // which searches fields, and fields would still be null otherwise.
        this.fields = Collections.unmodifiableList(buildFields(childrenOf(content)));
        this.rows = Collections.unmodifiableList(sortRows(childrenOf(content)));
    }

    /**
     * Returns a new list of DocumentField children in their own order and skips any other element;
     * unknown or null content gives an empty list, not null.
     */
    private static List<DocumentField> childrenOf(Object content) {
        List children;
        if (content instanceof DocumentCollection) {
            children = ((DocumentCollection) content).getChildren();
        } else if (content instanceof DocumentField) {
            children = ((DocumentField) content).getChildren();
        } else if (content instanceof List) {
            children = (List) content;
        } else {
            children = null;
        }
        List<DocumentField> result = new ArrayList<>();
        if (children != null) {
            for (Object child : children) {
                if (child instanceof DocumentField) {
                    result.add((DocumentField) child);
                }
            }
        }
        return result;
    }

    private List<DocsField> buildFields(List<DocumentField> items) {
        LinkedHashMap<List<String>, FieldType> found = new LinkedHashMap<>();
        FieldType scalarType = null;
        for (DocumentField item : items) {
            // Each container adds its children as column paths. Plain values, such as the elements
            // of an array of numbers, share one unnamed value column.
            if (DocsField.isContainer(item)) {
                collect(item, new ArrayList<>(), found);
            } else if (scalarType == null) {
                // Only the first plain value's type is kept: for elements 1 and "a", the value
                // column gets the type of 1.
                scalarType = item.getFieldType();
            }
        }
        if (viewState.isKeysSorted()) {
            List<List<String>> paths = new ArrayList<>(found.keySet());
            // The first key puts the path exactly ["_id"] first, because false sorts before true;
            // the rest follow by dotted name. For example, name, _id and address.city become _id,
            // address.city, name.
            paths.sort(Comparator.comparing((List<String> p) -> !p.equals(Collections.singletonList("_id"))).thenComparing(p -> String.join(".", p)));
            LinkedHashMap<List<String>, FieldType> sorted = new LinkedHashMap<>();
            for (List<String> path : paths) {
                sorted.put(path, found.get(path));
            }
            found = sorted;
        }
        List<DocsField> result = new ArrayList<>();
        if (scalarType != null) {
            result.add(new DocsField(Collections.emptyList(), scalarType, SortColumn.ArrayValue));
        }
        for (Map.Entry<List<String>, FieldType> entry : found.entrySet()) {
            result.add(new DocsField(entry.getKey(), entry.getValue(), SortColumn.Data));
        }
        for (ExtraColumn extra : viewState.getExtraColumns()) {
            // An extra column is dropped once a one-segment field with its label has been found,
            // so it does not show up twice after documents gain that field.
            if (!found.containsKey(Collections.singletonList(extra.getLabel()))) {
                result.add(new DocsField(Collections.singletonList(extra.getLabel()), extra.getType(), SortColumn.Data));
            }
        }
        return result;
    }

    // a marked object column is replaced by the columns of the fields embedded in its values
    private void collect(DocumentField container, List<String> prefix, LinkedHashMap<List<String>, FieldType> found) {
        for (DocumentField child : childrenOf(container)) {
            List<String> path = new ArrayList<>(prefix);
            path.add(child.getName());
            FieldType type = child.getFieldType();
            boolean object = type == FieldType.OBJECT || type == FieldType.DOCUMENT;
            // isMarked receives this model while it is still being constructed, so its fields and
            // rows are not yet set.
            if (object && viewState.getTableState() != null
                    && viewState.getTableState().isMarked(this, new DocsField(path, type, SortColumn.Data))) {
                // A marked address holding city and zip becomes the columns address.city and
                // address.zip instead of address. An unmarked object remains one column.
                collect(child, path, found);
            } else if (!found.containsKey(path)) {
                found.put(path, type);
            }
        }
    }

    /**
     * Rows start in content order. List.sort is stable, so rows with equal cells keep their loaded
     * order.
     */
    private List<DocsRow> sortRows(List<DocumentField> items) {
        List<DocsRow> result = new ArrayList<>();
        for (DocumentField item : items) {
            result.add(new DocsRow(item));
        }
        Optional<DocsField> sortField = getSortField();
        if (sortField.isPresent()) {
            DocsField field = sortField.get();
            Comparator<DocsRow> order = (a, b) -> compareCells(field.getFieldIn(a).orElse(null), field.getFieldIn(b).orElse(null));
            // reversed flips the whole comparator, missing cells included: compareCells(null, x)
            // is 1 ascending, so missing cells go last, but -1 descending, so they come first.
            result.sort(viewState.getSortOrder() == SortOrder.Descending ? order.reversed() : order);
        }
        return result;
    }

    // missing cells sort last; values of one comparable class compare naturally, others by text
    private static int compareCells(DocumentField a, DocumentField b) {
        if (a == null || b == null) {
            // Two missing cells tie; a single missing cell sorts after a present one.
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        Object va = a.getValue();
        Object vb = b.getValue();
        if (va instanceof Number && vb instanceof Number) {
            // Numbers of different classes compare as doubles: Integer 2 is before Long 10, and 3
            // equals 3.0.
            return Double.compare(((Number) va).doubleValue(), ((Number) vb).doubleValue());
        }
        if (va instanceof Comparable && vb != null && va.getClass() == vb.getClass()) {
            // Values of one class compare naturally, so strings compare case-sensitively ("B"
            // before "a").
            return ((Comparable) va).compareTo(vb);
        }
        if (a.getFieldType() != b.getFieldType()) {
            // When the types differ, values are grouped by the declaration order of FieldType.
            return a.getFieldType().compareTo(b.getFieldType());
        }
        // The last resort compares text; a null value becomes "null".
        return String.valueOf(va).compareTo(String.valueOf(vb));
    }

    public Object getContent() {
        return content;
    }

    public ViewState getViewState() {
        return viewState;
    }

    public ViewLevelPath getLevelPath() {
        return levelPath;
    }

    public List<DocsField> getFields() {
        return fields;
    }

    public List<DocsRow> getRows() {
        return rows;
    }

    /** The rows, as the table is given them. */
    public List<DocsRow> getDocuments() {
        return rows;
    }

    public Optional<DocsField> getFieldByName(String name) {
        return fields.stream().filter(f -> Objects.equals(f.getName(), name)).findFirst();
    }

    public Optional<DocsField> getSortField() {
        // Empty when there is no sort, or when this level has no column with the sort name.
        return viewState.getSortFieldName().flatMap(this::getFieldByName);
    }

    /** The row of the document, or of the nearest document holding it. */
    public DocsRow findRow(DocumentField doc) {
        // Walks up the parents of doc until one of them is, by identity, a row's document. A
        // nested value therefore finds the row of its enclosing document, and null comes back when
        // no ancestor is a row.
        for (DocumentField field = doc; field != null; field = field.getParent()) {
            for (DocsRow row : rows) {
                if (row.getField() == field) {
                    return row;
                }
            }
        }
        return null;
    }

    public SelectionFactory getSelectionFactory() {
        return selection;
    }

    public void updateSelection(SelectionFactory selection) {
        this.selection = selection == null ? SelectionFactory.EMPTY : selection;
    }

    public DocsViewModel withViewState(ViewState state) {
        DocsViewModel model = new DocsViewModel(content, state, levelPath, previous, readOnly);
        // selection is not a constructor argument, so it is copied here to survive rebuilding with
        // a new state.
        model.selection = selection;
        return model;
    }

    public DocsViewModel withTableState(DocsTableViewState tableState) {
        return withViewState(viewState.withTableState(tableState));
    }

    /**
     * The same level read again from its content, e.g. after documents were replaced, with the
     * levels it was stepped into from, so stepping out shows them as they are.
     */
    public DocsViewModel rebuildModel() {
        // Rebuilds the whole chain recursively, so each earlier level re-reads its own content and
        // keeps its own selection.
        DocsViewModel model = new DocsViewModel(content, viewState, levelPath, previous == null ? null : previous.rebuildModel(), readOnly);
        model.selection = selection;
        return model;
    }

    /** This level in the order the documents were loaded. */
    public DocsViewModel getOriginal() {
        // Only the sort is reset; the table state, extra columns and column order are kept.
        return withViewState(viewState.withSort(null, SortOrder.Natural));
    }

    /** The top level this model was reached from; the top level itself for a top-level model. */
    public DocsViewModel getParentModel() {
        DocsViewModel model = this;
        while (model.previous != null) {
            model = model.previous;
        }
        return model;
    }

    /** The level this model was stepped into from, if any. */
    public Optional<DocsViewModel> getDetailModel() {
        // Only the immediate previous model, one step up, not the top of the chain.
        return Optional.ofNullable(previous);
    }

    private static boolean isOfType(DocumentField field, FieldType type) {
        FieldType t = field.getFieldType();
        // ARRAY also matches ARRAY_DOCUMENT, and OBJECT also matches DOCUMENT; every other type
        // must match exactly.
        if (type == FieldType.ARRAY) {
            return t == FieldType.ARRAY || t == FieldType.ARRAY_DOCUMENT;
        }
        if (type == FieldType.OBJECT) {
            return t == FieldType.OBJECT || t == FieldType.DOCUMENT;
        }
        return t == type;
    }

    /**
     * The level of the column's values of the type: the objects themselves as rows, or the
     * elements of the arrays. This model when no row has such a value.
     */
    public DocsViewModel navigate(DocsField field, FieldType type) {
        if (field == null) {
            return this;
        }
        List<DocumentField> items = new ArrayList<>();
        for (DocsRow row : rows) {
            DocumentField value = field.getFieldIn(row).orElse(null);
            // Skips rows without the cell, cells that are the row's own document, and cells of
            // another type.
            if (value == null || value == row.getField() || !isOfType(value, type)) {
                continue;
            }
            if (type == FieldType.ARRAY) {
                // Arrays are flattened: rows holding tags [a, b] and [c] give a level with three
                // rows.
                items.addAll(childrenOf(value));
            } else {
                items.add(value);
            }
        }
        // Returning this object signals that nothing can be stepped into; getFilterFor and
        // buildContext test for it by identity.
        if (items.isEmpty()) {
            return this;
        }
        // The content is a plain List, which childrenOf takes as the rows themselves; the path
        // grows by the column name and type.
        return new DocsViewModel(items, viewState, ViewLevelPath.extendWithType(levelPath, field.getName(), type), this, readOnly);
    }

    /** Steps into the column of the selected cell. */
    public DocsViewModel addElementTo(DocsField field, FieldType type) {
        return navigate(field, type);
    }

    /**
     * The level of one value: an object as the only row, or an array's elements as rows. This
     * model for a plain value.
     */
    public DocsViewModel subModel(DocumentField value) {
        if (value == null || !DocsField.isContainer(value)) {
            return this;
        }
        FieldType type = isOfType(value, FieldType.ARRAY) ? FieldType.ARRAY : FieldType.OBJECT;
        // An array's elements become the rows; an object is wrapped in a one-element list so that
        // it becomes the only row.
        Object nestedContent = type == FieldType.ARRAY ? value : Collections.singletonList(value);
        return new DocsViewModel(nestedContent, viewState, ViewLevelPath.extendWithType(levelPath, value.getName(), type), this, readOnly);
    }

    public DocsViewModel openNested(DocumentField value) {
        return subModel(value);
    }

    /** The levels from the top down to this one, by their path, for the filter bar. */
    public Map<String, DocsViewModel> getFilterOptions() {
        List<DocsViewModel> chain = new ArrayList<>();
        for (DocsViewModel model = this; model != null; model = model.previous) {
            // Inserting at the front orders the chain from the top level down to this model.
            chain.add(0, model);
        }
        Map<String, DocsViewModel> options = new LinkedHashMap<>();
        for (DocsViewModel model : chain) {
            // Levels with equal labels share one entry: the deeper model replaces the value but
            // keeps the earlier position.
            String label = model.levelPath.size() == 0 ? "(root)" : model.levelPath.toString();
            options.put(label, model);
        }
        return options;
    }

    /** The levels, and the levels one can step into from the focused column. */
    public Map<String, DocsViewModel> getFilterFor(DocsField field) {
        Map<String, DocsViewModel> options = getFilterOptions();
        if (field != null) {
            DocsViewModel objects = navigate(field, FieldType.OBJECT);
            if (objects != this) {
                // The suffixes " {}" and " []" keep the object and array entries for one column
                // apart.
                options.put(field.getName() + " {}", objects);
            }
            DocsViewModel arrays = navigate(field, FieldType.ARRAY);
            if (arrays != this) {
                options.put(field.getName() + " []", arrays);
            }
        }
        return options;
    }

    /** The array in the column's cell of the one selected row, as it stands in its document; else null. */
    public ArrayValue buildValue(DocsField field, List<DocsRow> selectedRows) {
        // Only a selection of exactly one row gives a cell; no rows or several rows give null.
        DocumentField cell = field == null || selectedRows == null || selectedRows.size() != 1 ? null
                : field.getFieldIn(selectedRows.get(0)).orElse(null);
        return cell instanceof ArrayValue ? (ArrayValue) cell : null;
    }

    /** What can be done on the selected cells. */
    public DocsViewState buildContext(DocsField field, List selectedRows) {
        DocsViewState state = new DocsViewState(readOnly);
        // A null ReadOnlyAware counts as editable.
        boolean editable = readOnly == null || !readOnly.isReadOnly();
        int count = selectedRows == null ? 0 : selectedRows.size();
        DocumentField cell = null;
        if (field != null && count == 1) {
            // The raw list's elements must be DocsRow, or this cast fails.
            cell = field.getFieldIn((DocsRow) selectedRows.get(0)).orElse(null);
        }
        state.setSelectedField(field);
        boolean single = count == 1;
        boolean multiple = count > 1;
        // Levels stepped into allow viewing and copying but not document-level edits such as
        // editJson, delete, add and paste.
        boolean topLevel = previous == null;
        state.setCopyDoc(single);
        state.setCopyMultipleDocs(multiple);
        state.setCopyDocCsv(single);
        state.setCopyMultipleDocsCsv(multiple);
        state.setCopyValue(cell != null);
        state.setCopyMultipleValues(field != null && multiple);
        state.setViewJson(single);
        state.setEditJson(editable && single && topLevel);
        state.setRefreshDoc(single && topLevel);
        state.setDeleteDoc(editable && count > 0 && topLevel);
        state.setAddDoc(editable && topLevel);
        state.setPasteDocument(editable && topLevel);
        state.setExportDocs(count > 0);
        state.setFind(true);
        state.setRefresh(true);
        state.setAddColumn(editable);
        state.setUpdateRemoveDialog(editable && topLevel);
        state.setEditValue(editable && cell != null && !DocsField.isContainer(cell));
        state.setAddNewValue(editable && single && field != null && cell == null);
        // isArrayChild splits removal: a cell enables either removeField or removeElement, never
        // both.
        state.setRemoveField(editable && cell != null && !cell.isArrayChild());
        state.setRemoveElement(editable && cell != null && cell.isArrayChild());
        state.setRemoveMultiple(editable && field != null && multiple);
        state.setRenameKey(editable && cell != null && !cell.isArrayChild());
        state.setAddKey(editable && cell != null && isOfType(cell, FieldType.OBJECT));
        state.setAddElement(editable && cell != null && isOfType(cell, FieldType.ARRAY));
        // Step-into tries ARRAY when the single selected cell is an array and OBJECT otherwise,
        // including when several rows are selected. It builds the whole nested model just to see
        // whether it differs from this.
        state.setStepInto(field != null && navigate(field, cell != null && isOfType(cell, FieldType.ARRAY) ? FieldType.ARRAY : FieldType.OBJECT) != this);
        state.setStepIntoIndividually(cell != null && DocsField.isContainer(cell));
        state.setStepOut(!topLevel);
        // Following is offered only for ObjectId and DBRef cells.
        state.setFollowId(cell != null && (cell.getFieldType() == FieldType.OBJECT_ID || cell.getFieldType() == FieldType.DBREF));
        state.setBinaryField(cell != null && cell.getFieldType() == FieldType.BINARY);
        return state;
    }
}

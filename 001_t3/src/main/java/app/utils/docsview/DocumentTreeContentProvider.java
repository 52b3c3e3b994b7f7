/*
 * Supplies a JFace tree viewer with document nodes. Top-level elements come straight from the
 * input. Each field's children are fetched raw, filtered by an optional predicate, then cut down
 * to a per-field window. The window object is stored as an attribute on its parent field, so its
 * size carries over between calls. It is appended as one extra child whenever more children exist
 * than are shown. The showAll flag switches root documents and collection items between
 * getAllFields and getFields.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.utils.document.ArrayDocument;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;

public class DocumentTreeContentProvider implements ITreeContentProvider {


    /**
     * When true, root documents and collection items list getAllFields instead of getFields; the
     * constructor sets it to false.
     */
    private boolean showAll;

    /**
     * Optional test applied only to DocumentField children; null means every child passes.
     */
    private Predicate filter;

    public DocumentTreeContentProvider() {
        showAll = false;
    }

    /**
     * Raw children of a node before filtering and paging. A RootDocument that is not yet modified
     * shows a single "loading..." placeholder instead of its fields.
     */
    private Object[] getNodeItems(Object parentElement) {
        if (parentElement instanceof RootDocument) {
            RootDocument doc = (RootDocument) parentElement;
            if (doc.isModified()) {
                if (showAll) {
                    return doc.getAllFields().toArray();
                }

                return doc.getFields().toArray();
            } else {
                // An unmodified root document shows a plain string instead of fields. The string
                // passes applyFilter untouched, and hasChildren reports false for it.
                return new String[] {"loading..."};
            }
        }

        if (parentElement instanceof CollectionItem) {
            CollectionItem item = (CollectionItem) parentElement;

            if (showAll) {
                return item.getAllFields().toArray();
            }

            return item.getFields().toArray();
        }

        if (parentElement instanceof ArrayValue) {
            ArrayValue val = (ArrayValue) parentElement;
            return val.getElements().toArray();
        }

        if (parentElement instanceof DocumentCollection) {
            DocumentCollection result = (DocumentCollection) parentElement;
            return result.getChildren().toArray();
        }

        // Any other node type yields an empty array.
        return new DocumentField[] {};
    }

    public Object[] getChildren(Object parentElement) {
        // Only DocumentField parents are paged here; anything else, including PagedChildren window
        // nodes, reports no children.
        if (!(parentElement instanceof DocumentField)) {
            return new Object[]{};
        }

        // Window for this parent, obtained through the field's attribute store with a supplier
        // that builds a new PagedChildren for it.
        PagedChildren window = getChildWindow((DocumentField) parentElement);

        Object[] array = getNodeItems(parentElement);
        // Filtering runs before the limit, so the window cuts the filtered list, not the raw one.
        array = applyFilter(array);
        // Keeps the first getVisibleCount() entries; for example, 250 filtered children with a
        // visible count of 100 leave 100.
        List<Object> list = Arrays.asList(array).stream()
                .limit(window.getVisibleCount())
                .collect(Collectors.toList());

        // remember the last visible child
        if (!list.isEmpty()) {
            Object last = list.get(list.size() - 1);
            if (last instanceof DocumentField) {
                // Only a DocumentField is recorded as the last child; a trailing placeholder
                // string is not.
                window.setLastChild((DocumentField) last);
            }
        }


        // more children remain: the window itself stands for them
        if (list.size() < array.length) {
            // Compared with the filtered length. For example, 100 shown of 250 gives 100 children
            // plus the window, 101 entries in all; getParent maps the window back to its field.
            list.add(window);
        }

        return list.toArray();
    }

    private PagedChildren getChildWindow(DocumentField parent) {
        return (PagedChildren) parent.computeAttribute(PagedChildren.class, () -> new PagedChildren(parent));
    }

    @Override
    public Object getParent(Object element) {
        // A window node reports the field whose children it pages.
        if (element instanceof PagedChildren) {
            PagedChildren page = (PagedChildren) element;
            return page.getParentNode();
        }

        if (element instanceof DocumentField) {
            DocumentField parent = ((DocumentField) element).getParent();
            // Fields directly under an ArrayDocument report no parent, matching getElements, which
            // puts that document's root field at the top level.
            if (parent instanceof ArrayDocument) {
                // children of an array document are shown as roots
                return null;
            }
            return parent;
        }

        return null;
    }

    public boolean hasChildren(Object element) {
        // Root documents always report children, so they stay expandable even while only the
        // loading placeholder is available.
        if (element instanceof RootDocument) {
            return true;
        }

        if (element instanceof DocumentField) {
            return ((DocumentField) element).hasChildren();
        }

        if (element instanceof DocumentCollection) {
            DocumentCollection collection = (DocumentCollection) element;
            return !collection.getChildren().isEmpty();
        }

        return false;
    }

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof DocumentCollection) {
            DocumentCollection result = (DocumentCollection) inputElement;
            // Only the first entry is checked. If it is an ArrayDocument, the tree shows just that
            // document's root field instead of the collection's children.
            if (result.get(0) instanceof ArrayDocument) {
                // an array document is shown through its root field
                return new Object[] {((ArrayDocument) result.get(0)).getRootField()};
            }

            return result.getChildren().toArray();
        }

        // A plain ArrayList input is shown as its elements, unfiltered.
        if (inputElement instanceof ArrayList) {
            ArrayList results = (ArrayList) inputElement;
            return results.toArray();
        }

        if (inputElement instanceof RootDocument[]) {
            return (RootDocument[]) inputElement;
        }

        if (inputElement instanceof DocumentField[]) {
            return (DocumentField[]) inputElement;
        }

        return new Object[] {};
    }

    public void dispose() {

    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setFilter(Predicate filter) {
        this.filter = filter;
    }


    /**
     * Entries that are not fields, such as the loading string or a window, always pass; fields
     * pass only if the predicate accepts them.
     */
    private Object[] applyFilter(Object[] array) {
        if (filter == null) {
            return array;
        }

        return Arrays.asList(array).stream()
                .filter(e -> {
                    boolean result = true;
                    if (e instanceof DocumentField) {
                        result = filter.test((DocumentField) e);
                    }
                    return result;
                })
                .collect(Collectors.toList())
                .toArray();
    }
}

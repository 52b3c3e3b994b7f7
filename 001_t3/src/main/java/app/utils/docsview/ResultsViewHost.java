/*
 * Callbacks a results view uses to ask its host for edits, clipboard work, dialogs and view
 * switches. Through ReadOnlyAware the host also reports whether it is read-only, and several
 * operations have empty default bodies a host may leave as they are.
 */
package app.utils.docsview;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public interface ResultsViewHost extends ReadOnlyAware {
	/**
	 * The add and remove methods take the tree viewer the change should appear in, alongside the
	 * affected document, item or array value.
	 */
	void addDocument(RootDocument doc, TreeViewer treeViewer);
	
	void addCollectionItem(CollectionItem item, TreeViewer treeViewer);

	void addFolderItem(ArrayValue folder, TreeViewer treeViewer);

	void removeDocument(RootDocument document, TreeViewer treeViewer);

	void removeCollectionItem(CollectionItem item, TreeViewer treeViewer);

	void removeFolderItem(ArrayValue folder, TreeViewer treeViewer);

	void addFieldValue(DocumentField node, List<DocumentField> nodeList, int type, String key, FieldType docType, Object docObject, DocumentScope scope);

	void setFieldValue(DocumentField node, FieldType docType, Object value);

	void renameNode(DocumentField node, String newName);

	void perform();

	void reloadSelectedDocument();

	/**
	 * addSelectedColumnField, openUpdateDialog, openRemoveDialog, expandActiveView and
	 * followReference default to doing nothing unless a host overrides them.
	 */
	default void addSelectedColumnField() {}

	void openInsertDialog();

	void removeSelectedDocument();
	void removeSelectedFields();

	void renameFocusedField();

	void refreshDocument();

	void removeFocusedField();

	void addElementToSelectedArray();

	void copySelectionToClipboard(FieldName targetFieldName);

	void copyDocumentsToClipboard();

	void pasteJsonFromClipboard();

	void onEditStarted();

	default void openUpdateDialog(boolean searchQueryScope) {}
	
	default void openRemoveDialog(boolean searchQueryScope) {}
	
	default void expandActiveView(boolean keepCollapsed) {}
	
	void viewSelectedDocument();

	/**
	 * Also serves as the default body of editSelectedDocument, so overriding it changes both.
	 */
	void onFocusGained();
	
	/**
	 * By default a request to edit the document is treated as the panel gaining focus.
	 */
	default void editSelectedDocument(int selectionStart, int selectionEnd) {
		onFocusGained();
	}

	void addNewValue();

	void addToFocusedNode();

	/** Asks for a field to add to the documents, as a column of the table ("Add Field (Column)..."). */
	void addTableColumn();

	/**
	 * CollectionResultsView calls this after each real switch of its top view.
	 */
	void updateSelectionStatus();
	
	/**
	 * The no-argument show methods always pass true to the abstract variants.
	 */
	default boolean showTreeView() {
		return showTree(true);
	}
	
	boolean showTree(boolean updateDefault);
	
	default boolean showTableView() {
		return showTable(true);
	}
	
	boolean showTable(boolean updateDefault);

	default boolean showJsonView() {
		return showJson(true);
	}
	
	boolean showJson(boolean updateDefault);

	boolean isDirty();
	
	default void followReference() {}
}

/*
 * Holds the tree, table and JSON views of one result set in a StackLayout, so only one is visible
 * at a time, and forwards document changes and selection queries to them. buildViews, reached
 * through initialize, initDefaultTree or initTreeWithFlag, must run before any method that touches
 * a view, since the view fields stay null until then. Document updates always reach the tree and
 * table, but the JSON view is refilled only while it is on top or when it becomes so. Selection
 * queries ask whichever view is on top and fall back to null, zero or an empty list.
 */
package app.utils.docsview;


import t3.utils.widgets.SwtHelper;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.DocumentRenderer;
import t3.utils.appprops.DisplayMode;
import app.utils.document.ArrayDocument;
import app.utils.document.RootDocument;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import t3.utils.export.ExportFormat;
import app.utils.gui.ViewComponent;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
public class CollectionResultsView extends Composite {
	/**
	 * Created by buildViews; the layout's topControl alone decides which view is visible, and
	 * every is...Active check compares against it.
	 */
	protected Composite stackComposite = null;
	protected StackLayout stackLayout = null;

	protected DocumentTreeView treeView;
	/**
	 * Set by buildViews: initialize and initDefaultTree always pass true, so only initTreeWithFlag
	 * can produce an editable view.
	 */
	private boolean readOnly;
	/**
	 * Each view is checked with SwtHelper.isWidgetNullOrDisposed first, so a view not built yet or
	 * already disposed is skipped; the one flag sets compact mode on the table and drag detection
	 * on the tree.
	 */
	public void setCompactMode(boolean compactColumns) {
		DocsViewHost tabView = getTableView(); 
		if (!SwtHelper.isWidgetNullOrDisposed(tabView))
			tabView.setCompactMode(compactColumns);
		DocumentTreeView treeView = getTreeView();
		if (!SwtHelper.isWidgetNullOrDisposed(treeView))
			treeView.setDragDetectEnabled(compactColumns);
	}

	protected DocsViewHost tableView;
	protected JsonView jsonView;

	/**
	 * Both are handed to each view constructor in buildViews; setHost later replaces only the
	 * field used by this class, not the host already given to built views.
	 */
	protected DocumentRenderer docContext;
	protected ResultsViewHost host;
	/**
	 * Null until setDocumentList runs; showJsonView passes it to the JSON view as is.
	 */
	protected DocumentCollection documentList = null;
	
	private FocusListener focusListener = null;
	private boolean selectionEventsEnabled = true;
	
	public CollectionResultsView(Composite parent, ResultsViewHost host, DocumentRenderer docContext) {
		super(parent, SWT.NONE);
		this.host = host;
		this.docContext = docContext;
	}

	/**
	 * Lays out a one-column grid with no margins or spacing whose only child, the stack, fills it;
	 * each call adds another stack and three more views to this composite.
	 */
	private void buildViews(boolean sortByKey, boolean showTypeColor, boolean readOnly, DisplayMode displayMode) {
		this.setLayout(LayoutBuilder.defaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());

		stackComposite = new Composite(this, SWT.NONE);
		stackComposite.setLayoutData(LayoutDataBuilder.defaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
	
		this.treeView = createTreeView(stackComposite, sortByKey, showTypeColor);
		this.readOnly = readOnly;
		tableView = createTableView(stackComposite, sortByKey, showTypeColor, readOnly);
		jsonView = createJsonView(stackComposite);

		treeView.getTree().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE");
		jsonView.getConsoleModel()
				.getViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR");
		switch (displayMode) {
		case TABLE_VIEW:
			stackLayout.topControl = tableView;
			break;
		case JSON_VIEW:
			stackLayout.topControl = jsonView;
			break;
		default:
			stackLayout.topControl = treeView;
		}
	}
	
	/**
	 * sortByKey goes to the view constructors, while isSorted is applied afterwards through
	 * reloadWithFilter on the tree and setKeysSortAlpha on the table.
	 */
	public void initialize(boolean sortByKey, boolean showTypeColor, DisplayMode displayMode, boolean isSorted, ExportFormat exportFormat) {
		buildViews(sortByKey, showTypeColor, true, displayMode);
		this.treeView.reloadWithFilter(isSorted);
		this.tableView.setKeysSortAlpha(isSorted);
		this.jsonView.setExportFormat(exportFormat);
		Logger.debug("init with " + exportFormat);
	}

	public void initDefaultTree(boolean sortByKey, boolean showTypeColor) {
		buildViews(sortByKey, showTypeColor, true, DisplayMode.TREE_VIEW);
	}

	public void initTreeWithFlag(boolean sortByKey, boolean showTypeColor, boolean readOnly) {
		buildViews(sortByKey, showTypeColor, readOnly, DisplayMode.TREE_VIEW);
	}

	public void showDefaultTree() {
		initDefaultTree(true, false);
	}

	/**
	 * Composite.setEnabled is not called, so only the three views change state; buildViews must
	 * have run.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		treeView.setEnabled(enabled);
		tableView.setEnabled(enabled);
		jsonView.setEnabled(enabled);
	}

	protected DocumentTreeView createTreeView(Composite parent, boolean sortByKey, boolean showTypeColor) {
		treeView = new DocumentTreeView(parent, host, docContext, sortByKey, showTypeColor);
		return treeView;
	}

	protected DocsViewHost createTableView(Composite parent, boolean sortByKey, boolean showTypeColor, boolean readOnly) {
		tableView = new DocsViewHost(parent, host, docContext, sortByKey, showTypeColor, readOnly);
		return tableView;
	}

	protected JsonView createJsonView(Composite parent) {
		return new JsonView(parent, SWT.NONE, host, docContext);
	}

	public ResultsViewHost getHost() {
		return host;
	}

	public void setHost(ResultsViewHost host) {
		this.host = host;
	}

	public DocumentCollection getDocumentList() {
		return documentList;
	}

	/**
	 * Adds the listener to all three views and remembers it; a second call adds the new listener
	 * without removing the first.
	 */
	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
		treeView.addTreeFocusListener(focusListener);
		tableView.addViewFocusListener(focusListener);
		jsonView.attachFocusListener(focusListener);
	}
	
	/**
	 * The tree always gets the whole collection, while the table gets the first child when that
	 * child is an ArrayDocument and the whole collection otherwise. The JSON view is refilled only
	 * when on top, because showJsonView refills it on switching.
	 */
	public void setDocumentList(DocumentCollection documentList) {
		this.documentList = documentList;
		this.treeView.setDocument(documentList);
		if (this.documentList.getChild(0) instanceof ArrayDocument)
			this.tableView.setDocuments((ArrayDocument) this.documentList.getChild(0));
		else
			this.tableView.setDocuments(documentList);
		if (this.isJsonActive())
			this.jsonView.setDocuments(documentList, false);
	}

	public void updateNode(DocumentField node) {
		tableView.updateNode(node);
	}

	public DocumentTreeView getTreeView() {
		return treeView;
	}

	public DocsViewHost getTableView() {
		return tableView;
	}

	public JsonView getJsonView() {
		return jsonView;
	}

	/**
	 * A disposed view is never active; otherwise a view is active exactly when it is the stack's
	 * topControl, and the other two checks follow the same rule.
	 */
	public boolean isTreeActive() {
		if (treeView.isDisposed())
			return false;
		return stackLayout.topControl == treeView;
	}

	public boolean isTableActive() {
		if (tableView.isDisposed())
			return false;
		return stackLayout.topControl == tableView;
	}

	public boolean isJsonActive() {
		if (jsonView.isDisposed())
			return false;
		return stackLayout.topControl == jsonView;
	}

	/**
	 * Returns early when already on top, so host.updateSelectionStatus runs only on a real switch;
	 * of the three show methods only this one moves focus.
	 */
	public void showTreeView() {
		if (isTreeActive())
			return;
		stackLayout.topControl = treeView;
		treeView.getTree().setFocus();
		stackComposite.layout(true);
		host.updateSelectionStatus();
	}

	public void showTableView() {
		if (isTableActive())
			return;
		stackLayout.topControl = tableView;
		stackComposite.layout(true);
		host.updateSelectionStatus();
	}

	/**
	 * Refilled before raising, since document updates made while the JSON view was hidden skip it.
	 */
	public void showJsonView() {
		if (isJsonActive())
			return;
		jsonView.setDocuments(documentList, true);
		stackLayout.topControl = jsonView;
		stackComposite.layout(true);
		host.updateSelectionStatus();
	}
	
	final @Nullable ViewMode getActiveViewKind() {
		if (isTreeActive())
			return ViewMode.TREE;
		if (isTableActive())
			return ViewMode.TABLE;
		if (isJsonActive())
			return ViewMode.JSON;
		return null;		
	}
	
	public @Nullable ViewComponent getActiveView() {
		if (isTreeActive())
			return treeView;
		if (isTableActive())
			return tableView;
		if (isJsonActive())
			return jsonView.getConsoleModel();
		return null;
	}
	
	/**
	 * Only the top view is touched: its actions are refreshed, then it is marked active when
	 * isActive is true and its own canBeActive allows it.
	 */
	public void applyActiveFlag(boolean isActive) {
		ViewComponent component = getActiveView();
		if (component != null) {
			component.updateActions();
			component.setActive(isActive && component.canBeActive());
		}
	}

	/**
	 * A doc not found in the list (index below zero) shows an error dialog and leaves every view
	 * unchanged; otherwise the list slot, the tree group and the table entry are replaced in that
	 * order, and the JSON text is rebuilt only when visible.
	 */
	public void replaceDocument(RootDocument doc, RootDocument newDoc) {
		int i = this.documentList.indexOfChild(doc);
		if (i < 0) {
			MessageDialogs.showError(this.getShell(), "Refresh error",
					"Failed to refresh document");
			return;
		}
		Logger.debug("Replacing document at " + i);
		this.documentList.setChild(i, newDoc);
		treeView.replaceGroup(doc, newDoc);
		tableView.replaceDocument(newDoc);
		if (this.isJsonActive())
			jsonView.setDocuments(documentList, true);
	}

	/**
	 * The JSON view is not updated here or in setNodeValue.
	 */
	public void deleteNode(DocumentField node) {
		treeView.updateField(node);
		tableView.removeNode(node);
	}

	public void setNodeValue(DocumentField node, DocumentChangeType changeType) {
		treeView.refreshField(node);
		tableView.updateNodeValue(node, changeType);
	}

	/**
	 * A null doc goes to the tree and table as is; in the JSON view it still refills the text but
	 * skips revealDocument.
	 */
	public void selectDocument(RootDocument doc) {
		treeView.selectGroup(doc);
		tableView.selectDocument(doc);
		if (isJsonActive()) {
			jsonView.setDocuments(documentList, true);
			if (doc != null)
				jsonView.revealDocument(doc);
		}
	}

	public DocumentField getSelectedNode() {
		if (isTreeActive())
			return treeView.getSelectedField();
		if (isTableActive())
			return tableView.getSelectedField();
		return null;
	}

	/**
	 * Each view answers with its own kind of selection: the tree's drag selection, the table's
	 * selected items or the JSON view's selected documents; with no view on top a new empty list
	 * is returned.
	 */
	public List<DocumentField> getSelectedItems() {
		if (isTreeActive())
			return treeView.getDragSelection();
		if (isTableActive())
			return tableView.getSelectedItems();
		if (isJsonActive())
			return jsonView.getDocumentsInSelection();
		return new ArrayList<>();
	}

	public DocumentField getFocusedNode() {
		if (isTreeActive())
			return treeView.getSelectedField();
		if (isTableActive())
			return tableView.getFocusedNode();
		if (isJsonActive())
			return jsonView.getDocumentAtSelection();
		return null;
	}

	/**
	 * For tree and table the selected field's root is returned, so selecting a nested field still
	 * yields its RootDocument; null when nothing is selected.
	 */
	public RootDocument getSelectedDocument() {
		if (isJsonActive()) {
			return jsonView.getDocumentAtSelection();
		}
		DocumentField node = getSelectedNode();
		if (node != null)
			return node.getRoot();
		return null;
	}

	public List<RootDocument> getSelectedEntries() {
		if (isTreeActive())
			return treeView.getSelectedGroups();
		if (isTableActive())
			return tableView.getSelectedDocuments();
		if (isJsonActive())
			return jsonView.getDocumentsInSelection();
		return new ArrayList<>();
	}

	public List<DocumentField> getSelectedValues() {
		if (isTreeActive())
			return treeView.getSelectedFields();
		if (isTableActive())
			return tableView.getSelectedValues();
		if (isJsonActive())
			return jsonView.emptyDocumentList();
		return new ArrayList<>();
	}

	public int getSelectionCount() {
		if (isTreeActive())
			return treeView.getSelectionCount();
		if (isTableActive())
			return tableView.getSelectionCount();
		if (isJsonActive())
			return jsonView.countSelectedDocuments();
		return 0;
	}

	public DocsViewState getSelectionInfo() {
		if (isTreeActive())
			return treeView.buildKeyContext();
		if (isTableActive())
			return tableView.getSelectionInfo();
		if (isJsonActive())
			return jsonView.buildViewState();
		return new DocsViewState(host);
	}

	public void selectNode(DocumentField node) {
		if (isTreeActive())
			treeView.selectField(node);
		else if (isTableActive())
			tableView.selectNode(node);
	}

	/**
	 * Only the tree uses the path list; every other case, JSON included, falls back to selectNode,
	 * which does nothing for JSON.
	 */
	public void selectNodes(DocumentField node, List<DocumentField> nodes) {
		if (isTreeActive())
			treeView.selectPath(node, nodes);
		else
			this.selectNode(node);
	}

	public void setSearchText(String queryJSON) {
		tableView.setSearchText(queryJSON);
	}

	public boolean isValidEdit() {
		if (!treeView.isAccessible())
			return false;
		if (!tableView.isValidEdit())
			return false;
		if (!jsonView.isReady())
			return false;
		return true;
	}

	public void focusActiveView() {
		if (isTreeActive()) {
			if (!SwtHelper.isWidgetNullOrDisposed(treeView.getTree()))
				treeView.getTree().setFocus();
		} else if (isTableActive()) {
			tableView.setFocus();
		} else if (isJsonActive() && !SwtHelper.isWidgetNullOrDisposed(jsonView.getConsoleModel()))
			jsonView.getConsoleModel().setFocus();
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * While disabled, focus changes of the tree and table (e.g. when switching views) are not
	 * reported to the focus listener.
	 */
	public void setSelectionEventsEnabled(boolean enabled) {
		// A call with the current value returns at once; the flag is stored even with no listener
		// set, and the JSON view keeps its listener in both states.
		if (selectionEventsEnabled == enabled) {
			return;
		}
		selectionEventsEnabled = enabled;
		if (focusListener == null) {
			return;
		}
		if (enabled) {
			treeView.addTreeFocusListener(focusListener);
			tableView.addViewFocusListener(focusListener);
		} else {
			treeView.getTree().removeFocusListener(focusListener);
			tableView.removeViewFocusListener(focusListener);
		}
	}

	public boolean isTreeViewAvailable() {
		return !SwtHelper.isWidgetNullOrDisposed(treeView);
	}

	/** The documents area: the stack holding the tree, table and JSON views. */
	public DocsArea getDocsPanel() {
		// Each call builds a new wrapper that reads stackComposite at that moment, so before
		// buildViews its container is null.
		return new DocsArea();
	}

	/** The toolbar of the docs view hosting this view (its navigation toolbar). */
	public ToolbarArea getToolbarPanel() {
		// Casts the host to DocsViewPanel, so this works only for views hosted by one and throws
		// ClassCastException otherwise.
		return new ToolbarArea(((DocsViewPanel) host).topToolBar);
	}

	/** The JSON text view. */
	public TextArea getTextPanel() {
		return new TextArea();
	}

	/** The documents area of a results view. */
	public class DocsArea {
		public final Composite container = stackComposite;

		/** Keys typed in the tree or the table view reach the listener. */
		public void addKeyHandler(KeyListener listener) {
			treeView.getTree().addKeyListener(listener);
			tableView.control.addKeyListener(listener);
		}
	}

	/** The toolbar of a results view, with the composite holding it. */
	public static class ToolbarArea {
		public final Composite container;
		private final ToolBar toolBar;

		ToolbarArea(ToolBar toolBar) {
			this.toolBar = toolBar;
			this.container = toolBar.getParent();
		}

		public ToolBar getToolBar() {
			return toolBar;
		}
	}

	/** The JSON text view of a results view. */
	public class TextArea {
		public TextArea getEditor() {
			return this;
		}

		public SourceViewer getTextViewer() {
			return jsonView.getConsoleModel().getViewer();
		}
	}
}

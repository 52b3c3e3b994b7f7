/*
 * Panel that shows one analysis result as a two-column tree (field or type, and its probability)
 * beside a detail pane. The pane holds the selected node's statistics and an editable comment.
 * setResult and clear swap the model, and the Actions inner class refills the pane for a node.
 * explore is where every open action ends: it joins the result's stored filter with a field or
 * type condition and hands a copy of the analysis, carrying the new query, to the window's results
 * callback.
 */
package app.analysis.ui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.document.FieldType;
import t3.analysis.model.AnalysisField;
import t3.analysis.model.AnalysisModel;
import t3.analysis.model.AnalysisNode;
import t3.analysis.model.FieldElement;
import t3.utils.TextUtils;

/**
 * Shows an analysis result: the field tree with the probability of each field and type, and a
 * detail pane with the statistics and the comment of the selected node. Fields and types can be
 * explored, which opens the documents of the analysed collection that match them.
 */
public class ResultsPanel extends Composite {

	final AnalysisTab tab;
	final TreeViewer viewer;
	final Tree tree;
	final Tree resultsView;
	final Menu menu;
	final Actions actions = new Actions();
	private final Text detailText;
	private final Text commentText;
	/**
	 * The node the comment box writes to. It is null while the box is being refilled, so the
	 * refill is not stored on any node.
	 */
	private AnalysisNode shownNode;

	/** The result shown; null while the panel is empty. */
	AnalysisModel result;
	/**
	 * Set and cleared together with result; this is the model handed to the documentation dialog.
	 */
	AnalysisModel analysisResult;

	/**
	 * The last expand and collapse events of the tree: a double click that toggled a node is not
	 * also taken as a request to open the documents.
	 */
	Event lastClick;
	Event previousClick;

	ResultsPanel(AnalysisTab tab) {
		super(tab.contentArea, SWT.NONE);
		this.tab = tab;
		setLayout(new FillLayout());
		SashForm sash = new SashForm(this, SWT.HORIZONTAL);

		// SINGLE selection lets openSelected act on selection[0] alone.
		viewer = new TreeViewer(sash, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tree = viewer.getTree();
		resultsView = tree;
		tree.setHeaderVisible(true);
		viewer.setContentProvider(new AnalysisTreeContentProvider());
		TreeViewerColumn fieldColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		fieldColumn.getColumn().setText("Field");
		fieldColumn.getColumn().setWidth(300);
		fieldColumn.setLabelProvider(new DocumentLabelProvider(this));
		TreeViewerColumn probabilityColumn = new TreeViewerColumn(viewer, SWT.RIGHT);
		probabilityColumn.getColumn().setText("Probability");
		probabilityColumn.getColumn().setWidth(120);
		probabilityColumn.setLabelProvider(new ViewLabelProvider(this));

		menu = new Menu(tree);
		menu.addMenuListener(new ContextMenuListener(this));
		tree.setMenu(menu);
		tree.addSelectionListener(new TreeSelectionListener(this));
		tree.addMouseListener(new TreeDoubleClickListener(this));
		tree.addFocusListener(new ViewFocusListener(this));
		// Each expand or collapse event goes to lastClick, and the event it replaces moves to
		// previousClick.
		tree.addListener(SWT.Expand, this::rememberClick);
		tree.addListener(SWT.Collapse, this::rememberClick);

		Composite detailPanel = new Composite(sash, SWT.NONE);
		detailPanel.setLayout(new GridLayout(1, false));
		detailText = new Text(detailPanel, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		detailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(detailPanel, SWT.NONE).setText("Comment:");
		commentText = new Text(detailPanel, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		GridData commentData = new GridData(SWT.FILL, SWT.FILL, true, false);
		commentData.heightHint = 80;
		commentText.setLayoutData(commentData);
		// Stays disabled until showDetails receives a node, so nothing can be typed with no node
		// to hold it.
		commentText.setEnabled(false);
		// Every keystroke is stored on the shown node at once; there is no separate save step.
		commentText.addModifyListener(e -> {
			if (shownNode != null) {
				shownNode.setComment(commentText.getText());
			}
		});
		// The tree gets 60 percent of the width and the detail pane 40.
		sash.setWeights(new int[] { 60, 40 });
	}

	private void rememberClick(Event event) {
		previousClick = lastClick;
		lastClick = event;
	}

	void setResult(AnalysisModel model) {
		result = model;
		analysisResult = model;
		viewer.setInput(model);
		viewer.expandToLevel(2);
		if (model != null) {
			actions.showDetails(model.root);
		}
	}

	void clear() {
		result = null;
		analysisResult = null;
		viewer.setInput(null);
		actions.showDetails(null);
	}

	void generateDocumentation() {
		new GenerateDocumentationDialog(getShell(), tab.appWindow, analysisResult).open();
	}

	/** The probability column: how likely a field is present, or a type within its field. */
	String labelFor(Object element) {
		if (element instanceof AnalysisField) {
			AnalysisField field = (AnalysisField) element;
			// The root row shows a count instead of a probability, for example "1500 documents".
			if (field.isRoot()) {
				return field.getCount() + " documents";
			}
			return TextUtils.formatProbability(field.getPresenceProbability());
		}
		if (element instanceof FieldElement) {
			return TextUtils.formatProbability(((FieldElement) element).getProbability());
		}
		return "";
	}

	/** Opens the documents of the selected node: all analysed ones, a field's, or a type's. */
	void openSelected() {
		TreeItem[] selection = tree.getSelection();
		// Nothing is selected, so there is nothing to open.
		if (selection.length == 0) {
			return;
		}
		Object data = selection[0].getData();
		if (data instanceof AnalysisField) {
			AnalysisField field = (AnalysisField) data;
			// The root gives an empty condition, which explore turns into the bare analysis
			// filter; any other field gives {path: {$exists: true}}.
			explore(field.isRoot() ? new Document() : new Document(field.getPath(), new Document("$exists", true)));
		} else if (data instanceof FieldElement) {
			explore(conditionFor((FieldElement) data));
		}
	}

	/** Opens the analysed documents that do not contain the field. */
	void excludeField(AnalysisField field) {
		explore(new Document(field.getPath(), new Document("$exists", false)));
	}

	/**
	 * Opens the analysed collection with the analysis filter narrowed by the condition.
	 */
	void explore(Document condition) {
		// Does nothing before a result is shown or while the window has no results callback.
		if (result == null || tab.appWindow.resultsCallback == null) {
			return;
		}
		// The stored filter must be a Document or null, or this cast throws.
		Document filter = (Document) result.getFilter();
		Document query;
		// Example: filter {status: "A"} with condition {tags: {$type: "array"}} becomes {$and:
		// [{status: "A"}, {tags: {$type: "array"}}]}. An empty condition keeps the filter
		// unchanged, and a missing or empty filter uses the condition alone.
		if (filter == null || filter.isEmpty()) {
			query = condition;
		} else if (condition.isEmpty()) {
			query = filter;
		} else {
			List<Document> both = new ArrayList<>();
			both.add(filter);
			both.add(condition);
			query = new Document("$and", both);
		}
		// Only the query changes; the model, sort text, scan mode, limit and omit-elements setting
		// are carried over from the shown result.
		AnalysisModel exploration = new AnalysisModel(result.getModel(), query, result.getSortText(),
				result.getScanMode(), result.getLimit(), result.isOmitElements());
		tab.appWindow.resultsCallback.accept(exploration, "Explore: " + result.getCollectionName());
	}

	/**
	 * The condition for values of the element's type at its field: for the elements of an array,
	 * an element of that type in the array.
	 */
	static Document conditionFor(FieldElement element) {
		AnalysisField field = element.getField();
		Document type = typeCondition(element);
		// A field named "[]" stands for the elements of an array. $elemMatch therefore matches a
		// document when at least one element of the array at that path has the type.
		if ("[]".equals(field.getName())) {
			return new Document(field.getPath(), new Document("$elemMatch", type));
		}
		return new Document(field.getPath(), type);
	}

	static Document typeCondition(FieldElement element) {
		// Arrays are matched by the "array" alias; every other type uses its numeric id from
		// getMongoTypeId.
		if (element.getType() == FieldType.ARRAY) {
			return new Document("$type", "array");
		}
		return new Document("$type", element.getType().getMongoTypeId());
	}

	/** What the tree's selection and menu do. */
	class Actions {

		void showDetails(AnalysisNode node) {
			// Cleared before setText because setText fires the modify listener; otherwise the new
			// node's comment would be written onto the previous node.
			shownNode = null;
			commentText.setText(node == null ? "" : node.getComment());
			commentText.setEnabled(node != null);
			detailText.setText(node == null ? "" : describe(node));
			// Assigned only after the box already holds this node's own comment.
			shownNode = node;
		}

		void editComment(AnalysisNode node) {
			showDetails(node);
			commentText.setFocus();
			// Selecting all lets the user's first keystroke replace the whole old comment.
			commentText.selectAll();
		}

		private String describe(AnalysisNode node) {
			StringBuilder text = new StringBuilder();
			// The root node describes the whole run (collection, document count, sample mode and
			// query) rather than a field.
			if (node instanceof AnalysisField && ((AnalysisField) node).isRoot()) {
				text.append("Collection: ").append(result.getDatabaseName()).append('.').append(result.getCollectionName()).append('\n');
				text.append("Documents analysed: ").append(result.getProcessedCount()).append('\n');
				text.append("Sample mode: ").append(result.getScanMode()).append('\n');
				// The query line is left out when the analysis ran without a filter.
				if (result.getFilter() != null && !((Document) result.getFilter()).isEmpty()) {
					text.append("Query: ").append(((Document) result.getFilter()).toJson()).append('\n');
				}
			} else if (node instanceof AnalysisField) {
				AnalysisField field = (AnalysisField) node;
				text.append("Field: ").append(field.getPath()).append('\n');
				text.append("Occurrences: ").append(field.getCount()).append('\n');
				text.append("Presence: ").append(TextUtils.formatProbability(field.getPresenceProbability())).append('\n');
				text.append("Including all parent values: ").append(TextUtils.formatProbability(field.getPathProbability())).append('\n');
				text.append("In documents: ").append(TextUtils.formatProbability(field.getDocumentProbability())).append('\n');
				text.append("Types:\n");
				for (FieldElement element : field.getElements()) {
					text.append("  ").append(element.getTypeName()).append(": ")
							.append(TextUtils.formatProbability(element.getProbability())).append('\n');
				}
			} else if (node instanceof FieldElement) {
				FieldElement element = (FieldElement) node;
				text.append("Type ").append(element.getTypeName()).append(" of field ").append(element.getField().getPath()).append('\n');
				text.append("Occurrences: ").append(element.getCount()).append('\n');
				text.append("Share of the field's values: ").append(TextUtils.formatProbability(element.getProbability())).append('\n');
				text.append("In documents: ").append(TextUtils.formatProbability(element.getDocumentProbability())).append('\n');
			} else {
				// Nodes that are neither a field nor a type element show only their display name.
				text.append(node.getDisplayName());
			}
			return text.toString();
		}
	}
}

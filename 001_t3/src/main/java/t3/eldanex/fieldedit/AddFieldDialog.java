/*
 * Dialog that collects a new field name plus either a type for a blank field or a source field
 * picked from a tree of the source document, with an optional type change. Two radio buttons
 * switch between the blank and reschema sections; their toggle listeners enable the matching
 * widgets and call updateOkEnabled, which also runs on every name edit and tree selection change.
 * The filter box marks DocumentField nodes with a TreeFieldFilter attribute that the viewer filter
 * reads. On OK, applyInput copies the widget state into newFieldName, newFieldType and
 * sourceField, which callers read through the getters after the dialog closes.
 */
package t3.eldanex.fieldedit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ContentViewer;
import app.utils.gui.FontKey;
import app.utils.gui.HintTextBox;
import app.utils.gui.SystemFonts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class AddFieldDialog extends BaseDialog {

	/**
	 * True while the filter box holds text; TreeFieldFilter hides unmatched nodes only when this
	 * is set, so an empty filter shows the full tree.
	 */
	boolean filterActive = false;
	private final FieldType[] selectableTypes = FieldType.getSelectableTypes();

	private String newFieldName = null;
	private FieldType newFieldType = FieldType.STRING;
	private DocumentField sourceField = null;

	private Text nameText = null;

	private final RootDocument sourceDocument;
	private TreeViewer fieldTree;

	Tree tree;
	Button reschemaButton;
	Button blankButton;
	ContentViewer blankTypeCombo;
	ContentViewer reschemaTypeCombo;

	/**
	 * Raw list of names already present in the target; validateName tests the typed name with
	 * contains, so for string elements the match is exact and case-sensitive.
	 */
	private final List existingFields;
	private CLabel errorLabel;
	private HintTextBox nameInput;

	public AddFieldDialog(Shell parent, RootDocument sourceDocument, List existingFields) {
		super(parent);
		this.sourceDocument = sourceDocument;
		this.existingFields = existingFields;

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(450, 100).hint(SWT.DEFAULT, 400).build());
		container.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

		new Label(container, SWT.NONE).setText("Select field name:");

		this.nameInput = new HintTextBox(container, "Type here the field name");
		this.nameInput.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		this.nameInput.addTextModifyListener(this::updateOkEnabled);

		new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).build());

		nameInput.setFocus();
		createBlankSection(container);
		createReschemaSection(container);

		errorLabel = new CLabel(container, SWT.WRAP);
		errorLabel.setFont(SystemFonts.getFont(FontKey.DIALOG_ERROR_MESSAGE_FONT, Display.getDefault()));
		errorLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).hint(SWT.DEFAULT, 15).align(SWT.FILL, SWT.BEGINNING).build());
		errorLabel.setVisible(false);

		// Selecting the blank radio and firing Selection by hand runs both toggle listeners, so
		// the reschema filter, tree and combo start disabled and the blank combo enabled.
		// errorLabel and the field tree must already exist here, because each listener calls
		// updateOkEnabled, which writes to errorLabel and may read the tree selection.
		blankButton.setSelection(true);
		blankButton.notifyListeners(SWT.Selection, null);
		reschemaButton.setSelection(false);
		reschemaButton.notifyListeners(SWT.Selection, null);
		updateOkEnabled();
		return container;
	}

	/**
	 * Shows a warning in errorLabel and returns false when the typed name is in existingFields;
	 * otherwise clears and hides the label. An empty name passes here; emptiness is checked in
	 * updateOkEnabled.
	 */
	private boolean validateName() {

		String name = nameInput.getTextControl().getText();
		if (existingFields.contains(name)) {
			errorLabel.setText("The field '" + name + "' already exists in the target collection.");
			errorLabel.setImage(IconRegistry.getIcon(IconKey.Warning));
			errorLabel.setVisible(true);
			return false;
		} else {
			errorLabel.setText("");
			errorLabel.setVisible(false);
			return true;
		}
	}

	private void createReschemaSection(Composite container) {
		reschemaButton = new Button(container, SWT.RADIO);
		reschemaButton.setText("Add new field from reschema source:");

		Composite internal = new Composite(container, SWT.NONE);
		internal.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		internal.setLayout(LayoutBuilder.create().columns(2).padding(10, 0, 0, 0).equalWidth(false).build());

		final HintTextBox filterInput;
		filterInput = new HintTextBox(internal, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		filterInput.setToolTipText("Filter fields by name.");
		filterInput.setLayoutData(LayoutDataBuilder.createWithSpan().span(2, 1).grab(true, false).build());
		// Rebuilds the filter marks on each edit: a depth-first walk over every node clears its
		// mark and, when a filter is set, collects nodes whose name contains the text as a
		// case-sensitive substring. Each match and all its ancestors are then marked true, so the
		// path to a match stays visible. For filter "id", a child "id" under "address" marks both
		// nodes, while a sibling "zip" stays false and is hidden.
		filterInput.addTextModifyListener(() -> {
			filterActive = !filterInput.getTextControl().getText().isEmpty();
			String filter = filterInput.getTextControl().getText();
			Stack stack = new Stack();
			stack.addAll(sourceDocument.getChildren());
			List<DocumentField> matchedElements = new ArrayList<>();

			while (!stack.empty()) {
				DocumentField element = (DocumentField) stack.pop();
				element.setAttribute(TreeFieldFilter.class, false);
				if (element.hasChildren()) {
					stack.addAll(element.getChildren());
				}
				if (filterActive) {
					if (element.getName().contains(filter)) {
						matchedElements.add(element);
					}
				}
			}
			if (filterActive) {
				for (DocumentField field : matchedElements) {
					field.setAttribute(TreeFieldFilter.class, true);
					DocumentField grandpa = field.getParent();
					while (grandpa != null) {
						grandpa.setAttribute(TreeFieldFilter.class, true);
						grandpa = grandpa.getParent();
					}
				}
			}
			// refresh reapplies TreeFieldFilter with the new marks; expandAll opens every
			// remaining branch so matches deep in the tree can be seen.
			fieldTree.refresh();
			fieldTree.expandAll();
		});

		createFieldTree(internal);

		new Label(internal, SWT.NONE).setText("Change field type:");

		// The reschema combo holds plain strings with "Do not change" first; applyInput maps that
		// entry to FieldType.UNKNOWN and hands any other description to FieldType.fromString.
		ArrayList<String> fieldList = new ArrayList<>();
		fieldList.add("Do not change");
		fieldList.addAll(Arrays.stream(selectableTypes).map(FieldType::getDescription).collect(Collectors.toList()));

		reschemaTypeCombo = new ContentViewer(internal, fieldList, (Function<String, String>) String::toString);
		reschemaTypeCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		reschemaButton.addSelectionListener(new ReschemaToggleListener(this, filterInput));

	}


	/**
	 * Builds the one-column tree viewer over the source document's top-level fields; the column
	 * takes all the width through TreeColumnLayout with weight 1 and a minimum of 40. Every
	 * selection change re-evaluates the OK button.
	 */
	private TreeViewer createFieldTree(Composite internal) {
		Composite treeHolder = new Composite(internal, SWT.NONE);
		tree = (Tree) WidgetFactory.TREE.create(treeHolder);
		tree.setHeaderVisible(false);
		fieldTree = new TreeViewer(tree);
		TreeViewerColumn column = new TreeViewerColumn(fieldTree, SWT.LEFT);
		column.setLabelProvider(new FieldLabelProvider(this));
		column.getColumn().setWidth(100);
		TreeColumnLayout treeLayout = new TreeColumnLayout();
		treeLayout.setColumnData(column.getColumn(), new ColumnWeightData(1, 40));
		treeHolder.setLayout(treeLayout);
		treeHolder.setLayoutData(
				LayoutDataBuilder.create()
						.grab(true, true)
						.span(2, 1)
						.align(SWT.FILL, SWT.FILL)
						.build());
		fieldTree.setContentProvider(new FieldTreeContentProvider(this));
		// The input has to be a DocumentField array, because FieldTreeContentProvider.getElements
		// casts it back to that type.
		fieldTree.setInput(sourceDocument.getChildren().toArray(new DocumentField[0]));
		fieldTree.expandAll();
		fieldTree.addFilter(new TreeFieldFilter(this));
		fieldTree.addSelectionChangedListener(event -> updateOkEnabled());
		fieldTree.refresh();
		return fieldTree;
	}

	private void createBlankSection(Composite container) {
		blankButton = new Button(container, SWT.RADIO);
		blankButton.setText("Create blank new field:");

		Composite internal = new Composite(container, SWT.NONE);
		internal.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		internal.setLayout(LayoutBuilder.create().columns(2).padding(10, 0, 0, 0).equalWidth(false).build());

		new Label(internal, SWT.NONE).setText("Select field type:");
		// The blank combo holds FieldType values labelled by description, so applyInput can cast
		// its selection straight to FieldType.
		blankTypeCombo = new ContentViewer(internal, Arrays.asList(selectableTypes), (Function<FieldType, String>) FieldType::getDescription);
		blankTypeCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		blankButton.addSelectionListener(new BlankToggleListener(this));

	}

	public String getNewFieldName() {
		return newFieldName;
	}

	public FieldType getNewFieldType() {
		return newFieldType;
	}

	public DocumentField getSourceField() {
		return sourceField;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add new field");
	}

	@Override
	protected void okPressed() {
		if (applyInput())
			super.okPressed();
	}

	/**
	 * Package-private so the toggle listeners can call it. OK is disabled for a duplicate name;
	 * otherwise it needs a non-empty name, and in reschema mode also a selected tree node.
	 */
	final void updateOkEnabled()
	{

		Button okButton = getButton(IDialogConstants.OK_ID);
		if (!validateName()) {
			okButton.setEnabled(false);
			return;
		}
		// getButton returns null until JFace has built the button bar, which happens after
		// createDialogArea, so the calls made while the dialog area is built skip this block.
		if (okButton != null) {
			if (blankButton.getSelection()) {
				okButton.setEnabled(!nameInput.getOptionalText().orElse("").isEmpty());
			} else {
				okButton.setEnabled(!fieldTree.getStructuredSelection().isEmpty() && !nameInput.getOptionalText().orElse("").isEmpty());
			}
		}
	}

	/**
	 * Copies widget state into the result fields: in blank mode sourceField is cleared and the
	 * type comes from the FieldType combo; in reschema mode "Do not change" becomes
	 * FieldType.UNKNOWN and sourceField is set only when the first selected element is a
	 * DocumentField. Returns true in every case, so an enabled OK always closes the dialog.
	 */
	protected boolean applyInput() {

		if (blankButton.getSelection()) {
			newFieldName = nameInput.getTextControl().getText();
			newFieldType = (FieldType) blankTypeCombo.getSelectedValue();
			sourceField = null;
		} else {
			newFieldName = nameInput.getTextControl().getText();
			String typeSelection = (String) reschemaTypeCombo.getSelectedValue();
			if (typeSelection.equals("Do not change")) {
				newFieldType = FieldType.UNKNOWN;
			} else {
				newFieldType = FieldType.fromString(typeSelection);
			}
			Object selection = fieldTree.getStructuredSelection().getFirstElement();
			if (selection instanceof DocumentField) {
				sourceField = (DocumentField) selection;
			}
		}
		return true;
	}
}

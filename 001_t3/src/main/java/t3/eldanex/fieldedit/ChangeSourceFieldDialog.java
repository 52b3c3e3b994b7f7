/*
 * A modal, resizable dialog lets the user pick a new source field for a named target field from
 * the tree of fields in a source document. The tree viewer draws on three helper classes:
 * SourceFieldContentProvider walks the field hierarchy, SourceFieldLabelProvider shows each
 * field's name, and SourceFieldFilter hides items. The filter text box drives the filter through
 * shared state: it writes a Boolean attribute onto every field and sets filterActive, and the
 * filter reads both on each refresh. The OK button stays disabled until a tree item is selected,
 * and callers read the choice through getSelectedField after the dialog closes.
 */
package t3.eldanex.fieldedit;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.CompositeField;
import app.utils.gui.HintTextBox;
import app.utils.gui.TextChangeHandler;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class ChangeSourceFieldDialog extends TrayDialog
{
	private String targetFieldName;
	private RootDocument sourceRoot;
	/**
	 * Stays null until the first non-empty selection, and keeps the last selected field even if
	 * the selection is cleared afterwards, because updateSelection only assigns it when something
	 * is selected.
	 */
	private DocumentField selectedField;
	/**
	 * Package-visible because SourceFieldFilter reads it; while false the filter passes every item
	 * whatever its visible flag holds.
	 */
	boolean filterActive;
	private TreeViewer fieldTree;

	public ChangeSourceFieldDialog(Shell parentShell, String targetFieldName, RootDocument sourceRoot)
	{
		super(parentShell);
		this.targetFieldName = targetFieldName;
		this.sourceRoot = sourceRoot;
	}

	@Override
	public void create()
	{
		super.create();
		getShell().setText("Change source field");
		getShell().setMinimumSize(500, 500);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Control control = super.createContents(parent);
		// The buttons only exist after super.createContents has run, so disabling OK must follow
		// that call; updateSelection turns it back on once a field is selected.
		getButton(OK).setEnabled(false);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogContainer = new Composite(parent, SWT.NONE);
		dialogContainer.setLayoutData(LayoutDataBuilder.create().withMargins(SWT.FILL, SWT.FILL).grab(true, true).build());
		dialogContainer.setLayout(LayoutBuilder.create().numColumns(1).makeColumnsEqual(false).marginSize(10, 10).build());

		Label lbTitle = new Label(dialogContainer, SWT.NONE);
		FontData[] oldFont = dialogContainer.getFont().getFontData();
		// Builds a bold copy of the container's font from its first FontData entry, keeping the
		// same face name and height.
		lbTitle.setFont(new Font(Display.getDefault(), oldFont[0].getName(), oldFont[0].getHeight(), SWT.BOLD));
		lbTitle.setText("Change source field");

		Label lbText = new Label(dialogContainer, SWT.NONE);
		lbText.setText("Select a new source for the target field");

		Label separator1 = new Label(dialogContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator1.setLayoutData(LayoutDataBuilder.create().withMargins(SWT.FILL, SWT.FILL).build());

		Composite dialogBody = new Composite(dialogContainer, SWT.NONE);
		dialogBody.setLayoutData(LayoutDataBuilder.create().withMargins(SWT.FILL, SWT.FILL).grab(true, true).hint(100, 200).build());
		dialogBody.setLayout(LayoutBuilder.create().numColumns(2).makeColumnsEqual(false).spacing(10, 10).marginSize(10, 10).build());

		Label targetFieldLabel = new Label(dialogBody, SWT.NONE);
		targetFieldLabel.setText("Target field:");

		Label targetField = new Label(dialogBody, SWT.NONE);
		targetField.setText(targetFieldName);

		// Fills two rows of the two-column grid: the "New source field:" label next to the filter
		// box, then an empty placeholder next to the tree.
		createFieldTree(dialogBody);

		Label separator2 = new Label(dialogContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(LayoutDataBuilder.create().withMargins(SWT.FILL, SWT.FILL).build());

		return parent;
	}

	private TreeViewer createFieldTree(Composite parent)
	{
		Label lab = new Label(parent, SWT.NONE);
		lab.setText("New source field:");
		
		HintTextBox txtFilter = new HintTextBox(parent, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		txtFilter.setToolTipText("Filter fields by name.");
		txtFilter.setLayoutData(LayoutDataBuilder.createFilled().grab(true, false).build());
		txtFilter.setEnabled(true);
		txtFilter.onTextChanged((TextChangeHandler)()->
		{
			// An empty filter text turns filtering off, so SourceFieldFilter passes every item
			// whatever marks the walk below leaves on it.
			filterActive = !txtFilter.getTextWidget().getText().isEmpty();
			String filterText = txtFilter.getTextWidget().getText();
			
			// Walk all the tree items, marking them invisible and collecting the ones whose name matches the filter
			Stack<DocumentField> stack = new Stack<>();
			// An iterative depth-first walk with an explicit stack, which visits every field at
			// any depth without recursion.
			stack.addAll(sourceRoot.getRootItems());
			
			List<DocumentField> visible = new ArrayList<>();
			
			while (!stack.empty())
			{
				DocumentField current = stack.pop();
				// Every field is first reset to hidden so that marks left by an earlier filter
				// text do not survive into this one.
				current.setAttribute(SourceFieldFilter.class, false);
				
				// The cast relies on any field that reports children being a CompositeField.
				if (current.hasChildren())
					stack.addAll(((CompositeField) current).getChildren());
				
				// The match is a case-sensitive substring test, so the filter "id" matches
				// "userId" but not "ID".
				if (filterActive && current.getName().contains(filterText))
					visible.add(current);
			}
			
			if (filterActive)
			{
				for (DocumentField current : visible)
				{
					// Each ancestor of a match is also marked visible, because a tree filter that
					// hides a parent hides its whole subtree; for a match c under b under a, the
					// fields c, b and a all become visible.
					current.setAttribute(SourceFieldFilter.class, true);
					DocumentField parent1 = current.getParent();
					
					while (parent1 != null)
					{
						parent1.setAttribute(SourceFieldFilter.class, true);
						parent1 = parent1.getParent();
					}
				}
			}
			
			// refresh re-runs SourceFieldFilter against the new marks, and expandAll opens the
			// tree so that nested matches can be seen.
			fieldTree.refresh();
			fieldTree.expandAll();
		});

		// Takes up the first grid column so that the tree container lines up under the filter box
		// in the second column.
		Label labSpaceHolder = new Label(parent, SWT.NONE);
		
		Composite fieldListContainer = new Composite(parent, SWT.NONE);
		Tree tree = (Tree) WidgetFactory.TREE.create(fieldListContainer);
		tree.setHeaderVisible(false);
		fieldTree = new TreeViewer(tree);

		TreeViewerColumn treeColumn = new TreeViewerColumn(fieldTree, SWT.LEAD);
		treeColumn.setLabelProvider(new SourceFieldLabelProvider(this));
		treeColumn.getColumn().setWidth(100);

		TreeColumnLayout layout = new TreeColumnLayout();
		// The single column gets all of the container width (weight 1) and never narrows below 40
		// pixels.
		layout.setColumnData(treeColumn.getColumn(), new ColumnWeightData(1, 40));

		fieldListContainer.setLayout(layout);
		fieldListContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).span(1, 1).withMargins(SWT.FILL, SWT.FILL).build());

		fieldTree.setContentProvider(new SourceFieldContentProvider(this));

		// The viewer input is an array of root items; SourceFieldContentProvider.getElements depends on
		// that type.
		fieldTree.setInput(sourceRoot.getRootItems().toArray(new DocumentField[0]));
		fieldTree.expandAll();

		// The filter is added after the input is set; filterActive starts false, so the tree first
		// shows every field.
		fieldTree.addFilter(new SourceFieldFilter(this));
		fieldTree.addSelectionChangedListener((e)->updateSelection());
		fieldTree.refresh();
		
		return fieldTree;
	}

	private void updateSelection()
	{
		getButton(OK).setEnabled(!fieldTree.getStructuredSelection().isEmpty());
		
		if (!fieldTree.getStructuredSelection().isEmpty())
		{
			// Only the first selected element is kept.
			selectedField = (DocumentField) fieldTree.getStructuredSelection().getFirstElement();
		}
	}

	public DocumentField getSelectedField()
	{
		return selectedField;
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(SwtHelper.scaleX(500), SwtHelper.scaleX(500));
	}

	@Override
	protected Point getInitialLocation(Point size)
	{
		Rectangle rect = getParentShell().getBounds();
		// Centres the dialog on the parent shell: for a parent at x 100 with width 1000 and a
		// dialog width of 500, x = (1000 - 500) / 2 + 100 = 350.
		int x = (rect.width - size.x) / 2 + rect.x;
		int y = (rect.height - size.y) / 2 + rect.y;
		return new Point(x, y);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}
}

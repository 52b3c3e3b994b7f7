package t3.utils.export.tab;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import app.utils.connman.MongoConnection;
import t3.utils.export.collectionimport.ConnectionTreeWidget;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.sqlopts.CollectionTreeComposite;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.tree.SourceItem;

/**
 * A dialog for choosing a collection export target
 */
public class ExportTargetChooserDialog extends TrayDialog {

	// the source object
	protected ExportSource sourceObject;

	// the selected target
	protected CollectionRef selectedTarget;

	// target filter
	private ConnectionTreeWidget targetFilter;

	// path bar
	protected CollectionTreeComposite pathBar;

	// tree for selecting target
	protected TreeViewer treeViewer;

	
	public ExportTargetChooserDialog(Shell parentShell, ExportSource source, CollectionRef selectedTarget) {
		super(parentShell);
		this.sourceObject = source;
		this.selectedTarget = selectedTarget;
	}

	@Override
	public void create() {
		super.create();
		getShell().setText("Export target");
	}

	@Override
	protected Control createContents(Composite parent) {
		Control ret = super.createContents(parent);

		// disable OK button until an selection is made
		getButton(Window.OK).setEnabled(false);

		return ret;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Manually create main composite and set margins
		Composite composite = createDialogAreaComposite(parent);
		composite.setLayout(LayoutBuilder.newLayout().margins(0, 0).spacing(0, 0).build());

		// Rich header panel
		createHeader(composite, "Choose target collection",
				"Selected source: " + sourceObject.getSourceString());

		// Main holder (filter, tree, bars)
		Composite filterComp = new Composite(composite, SWT.NONE);
		filterComp.setLayout(LayoutBuilder.newDefaultLayout().numColumns(1).spacing(0, 0).margins(5, 5).build());
		filterComp.setLayoutData(LayoutDataBuilder.newDefaultData().grab(true,true).build());

		// target filter
		createFilterBar(filterComp);

		// path bar
		createPathBar(filterComp);

		// target tree
		createTargetTree(filterComp);

		// separator
		new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// preselect the connection of the current target
		targetFilter.selectConnection(selectedTarget.getConnectionId());

		return composite;
	}

	protected Composite createDialogAreaComposite(Composite parent) {
		return (Composite)super.createDialogArea(parent);
	}

	protected Point getInitialSize() {
		// Both dimensions are scaled with scaleX.
		return new Point(SwtHelper.scaleX(700), SwtHelper.scaleX(550));
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		// halfway in dimensions of parent shell
		Rectangle bounds = getParentShell().getBounds();
		// Centres over the parent shell: a parent at x=100, width 1000 and a dialog 700 wide give
		// x = (1000-700)/2+100 = 250.
		int x = (bounds.width - initialSize.x) / 2 + bounds.x;
		int y = (bounds.height - initialSize.y) / 2 + bounds.y;
		return new Point(x, y);
	}

	// Header / title instruction.
	protected void createHeader(Composite parent, String title, String description) {

		// Container
		Composite rich = new Composite(parent, SWT.NONE);
		rich.setLayout(LayoutBuilder.newLayout().numColumns(1).margins(0, 0).spacing(0, 0).build());
		rich.setLayoutData(LayoutDataBuilder.newData().align(SWT.FILL, SWT.FILL).grab(true,false).build());

		// Content area
		Composite contentArea = new Composite(rich, SWT.NONE);
		contentArea.setLayout(LayoutBuilder.newLayout().numColumns(1).extendedMargins(14, 14, 16, 15).spacing(0, 3).build());
		contentArea.setLayoutData(LayoutDataBuilder.newData().align(SWT.FILL, SWT.FILL).grab(true,false).build());

		// Caption label
		Label label = new Label(contentArea, SWT.LEFT);
		label.setFont(SystemFonts.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		label.setText(title);
		label.setLayoutData(LayoutDataBuilder.newData().grab(true,false).build());

		// Detail label
		CLabel detail = new CLabel(contentArea, SWT.NONE);
		detail.setFont(SystemFonts.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
		detail.setText(description);
		detail.setLayoutData(LayoutDataBuilder.newData().grab(true,false).build());

		// separator
		new Label(rich, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	}

	// connection selector that fills the tree with the selected connection
	protected void createFilterBar(Composite composite) {
		// container composite for the connection selector
		Composite con = new Composite(composite, SWT.NONE);
		con.setLayout(LayoutBuilder.newLayout().margins(0, 0).extendedMargins(9, 9, 5, 0).spacing(0, 0).build());
		con.setLayoutData(LayoutDataBuilder.newData().align(SWT.FILL, SWT.FILL).grab(true,false).build());

		// connection filter
		targetFilter = ConnectionTreeWidget.create(con);
		// The callback uses treeViewer, which is assigned later in createTargetTree; it works only
		// as long as no connection is selected before then.
		targetFilter.addConnectionListener((Consumer<MongoConnection>) connection -> {
			if (connection != null) {
				ConnectionNode connectionNode = new ConnectionNode(connection);

				ArrayList nodes = new ArrayList();
				nodes.add(connectionNode);

				// The input is a one-element list, so the chosen connection is the only root.
				treeViewer.setInput(nodes);
				treeViewer.refresh();
				treeViewer.setSelection(new StructuredSelection(connectionNode));
				treeViewer.getTree().setFocus();
			} else {
				// A null connection clears the tree.
				treeViewer.setInput(null);
			}

		});
	}

	// path bar above the target tree
	protected void createPathBar(Composite composite) {
		pathBar = new CollectionTreeComposite(composite);
		pathBar.setLayout(LayoutBuilder.newLayout().margins(5, 0).build());
		pathBar.setLayoutData(LayoutDataBuilder.newData().grab(true,false).align(SWT.LEFT, SWT.CENTER).build());

	}

	// populate the tree with information from the user's connected server nodes
	protected void createTargetTree(Composite composite) {
		// set the container
		Composite pathComp = new Composite(composite, SWT.NONE);
		pathComp.setLayout(LayoutBuilder.newLayout().extendedMargins(0, 0, 0, 0).build());
		pathComp.setLayoutData(LayoutDataBuilder.newDefaultData().grab(true,true).align(SWT.FILL, SWT.FILL).build());

		// tree
		final Tree tree = (Tree) WidgetFactory.TREE.create(pathComp);
		tree.setLayoutData(LayoutDataBuilder.newData().align(SWT.FILL,  SWT.FILL).grab(true,true).span(2, 1).build());

		this.treeViewer = new TreeViewer(tree);

		ConnectionTreeContentProvider provider = new ConnectionTreeContentProvider(treeViewer, tree.getDisplay());
		treeViewer.setContentProvider(provider);

		ConnectionTreeLabelProvider labelProvider = new ConnectionTreeLabelProvider();
		treeViewer.setLabelProvider(labelProvider);

		// auto-expand once the model provider has been added to the viewer
		treeViewer.setAutoExpandLevel(2);

		// force layout
		getShell().layout(true, true);

		// add listener to handle double-click selection
		treeViewer.addDoubleClickListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection != null && !selection.isEmpty()) {

				List selectionList = treeViewer.getStructuredSelection().toList();
				for (Object obj : selectionList) {
					// Only collection items can be targets; other tree nodes are skipped.
					if (obj instanceof SourceItem && obj instanceof CollectionItemNode) {
						CollectionItemNode node = (CollectionItemNode) obj;

						// don't let the user select a folder
						if (node.isFolder())
							continue;

						// don't let the user select the same collection as the source
						if (sourceObject instanceof CollectionNode) {
							CollectionNode src = (CollectionNode)sourceObject;
							// A target that is the same collection as the source is skipped, so
							// the export cannot write onto its own source.
							if (src.matchesSource(node.getConnection().getServerId(), node.getDatabaseName(), node.getName())) {
								continue;
							}
						}

						// user clicked on a valid leaf node, close the dialog.
						selectedTarget = new CollectionRef(node.getConnection().getServerId(), node.getDatabaseName(), node.getName());
						// The first valid collection in the selection wins and closes the dialog
						// as if OK were pressed.
						this.buttonPressed(OK);
						return;
					}
				}

				// no valid target selected, so expand the first selected element.
				treeViewer.setExpandedState(selection.getFirstElement(), true);
			}
		});

		// add a listener to detect any selection whatsoever
		treeViewer.addSelectionChangedListener(event -> updateOkButton());

		// key-listener for enter / return keypresses
		tree.addKeyListener(new ExportChooserKeyListener(this));

		// connect tree bar
		pathBar.setTreeViewer(treeViewer);

	}

	// sets the state of the OK button when a selection change event is called
	private void updateOkButton() {

		// Runs on every selection change, including ones that end with OK disabled.
		pathBar.updateToolItemStates();

		// look for a valid target in the selection
		List selectionList = treeViewer.getStructuredSelection().toList();
		for (Object obj : selectionList) {
			// filter out selections that aren't valid
			if (obj instanceof SourceItem && obj instanceof CollectionItemNode) {
				CollectionItemNode node = (CollectionItemNode) obj;

				// don't let the user select a folder
				if (node.isFolder())
					continue;

				// lock out collection selections that are the same as the source
				if (sourceObject instanceof CollectionNode) {
					CollectionNode src = (CollectionNode)sourceObject;
					if (src.matchesSource(node.getConnection().getServerId(), node.getDatabaseName(), node.getName())) {
						continue;
					}
				}

				// collection meets criteria
				selectedTarget = new CollectionRef(node.getConnection().getServerId(), node.getDatabaseName(), node.getName());
				getButton(Window.OK).setEnabled(true);
				return;
			}
		}

		// ok button should be off any time we haven't returned yet, account for calls to this method before
		// contents are created
		if (this.getButton(Window.OK) != null)
			getButton(Window.OK).setEnabled(false);
	}

	// accessible to the key listener in this package
	@Override
	protected Button getButton(int id) {
		// Overridden only so the key listener in this package can call it.
		return super.getButton(id);
	}

	// accessible to the key listener in this package
	@Override
	protected void okPressed() {
		super.okPressed();
	}

	// accessor
	public CollectionRef getSelectedTarget() {
		return selectedTarget;
	}
}

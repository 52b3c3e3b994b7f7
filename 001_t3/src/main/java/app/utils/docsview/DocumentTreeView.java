/*
 * Shows a DocumentCollection as a three-column JFace tree (key, value, type), with a find bar
 * above it, and passes edits, clipboard work and document commands to a ResultsViewHost.
 * setDocument or reloadWithFilter loads the content. The three column label providers are rebuilt
 * from the shared DocumentRenderer whenever refreshView runs. Key presses go through
 * buildKeyContext, which turns the current selection into a DocsViewState, and then through the
 * KeyBindingMap from createKeyBindings, which runs the host action whose condition holds.
 * Searching fills the shared matches list, and refreshMatches marks each match and its visible
 * ancestors, so a new list must only be installed after the old marks are cleared.
 */
package app.utils.docsview;


import app.utils.gui.TreeEditorActivationStrategy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.DocumentRenderer;
import t3.utils.Platform;
import t3.utils.SupplierDragSource;
import t3.utils.TreeItems;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.DocumentFactory;
import t3.utils.docsview.editors.NameEditingSupport;
import t3.utils.docsview.editors.ValueEditingSupport;
import app.utils.document.ArrayValue;
import app.utils.document.CompositeField;
import app.utils.document.RootDocument;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.FindBar;
import app.utils.gui.TableEditorActivation;
import app.utils.gui.ViewComponent;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class DocumentTreeView extends Composite implements ReadOnlyAware, ViewComponent
{
	
	/**
	 * TreeKeyAdapter registered on the tree; kept so getKeyListener can hand the same instance
	 * out.
	 */
	private final KeyAdapter keyListener;
	protected final ResultsViewHost actions;
	/**
	 * Stays null until setDocument runs. Methods that read it, such as selectAllRoots, findMatches
	 * and reloadDocument, expect a document to be set first.
	 */
	protected DocumentCollection document = null;
	protected DocumentRenderer schema;
	protected Tree tree;
	protected TreeViewer viewer;
	protected TreeViewerColumn keyColumn;
	protected TreeViewerColumn valueColumn;
	protected TreeViewerColumn typeColumn;
	protected DocumentTreeContentProvider contentProvider;
	protected Menu contextMenu;
	/**
	 * The four fonts are created in the constructor from the tree's font and are released by
	 * dispose listeners registered in createFont.
	 */
	private final Font italicFont;
	private final Font boldFont;
	private final Font boldItalicFont;
	private final Font derivedFont;
	/**
	 * Raw list of DocumentField results from the latest findMatches; null means there are no
	 * results to mark or select.
	 */
	private List matches;
	public FindBar findBar;
	/**
	 * Resolved only on Windows; stays null on other platforms or when the reflective lookup fails,
	 * so any use must check for null.
	 */
	Method setInputStateMethod = null;
	boolean dragEnabled = true;
	private final KeyBindingMap keyBindings;
	private boolean showKeyLabels, showValueLabels;
	
	/**
	 * editable decides whether the key and value columns get editing support. capped chooses
	 * between the two tree variants of WidgetFactory.
	 */
	public DocumentTreeView(Composite parent, ResultsViewHost actions, DocumentRenderer schema, boolean editable, boolean capped)
	{
		super(parent, SWT.NONE);
		this.actions = actions;
		this.schema = schema;
		
		setLayout(LayoutBuilder.create().margins(0).build());
		findBar = new FindBar(this, SWT.NONE, this);

		showKeyLabels = AppProperties.getInstance().isShowTypeIconsTreeView();
		showValueLabels = AppProperties.getInstance().isShowTypeColorsTreeView();

		Composite treeHost = new Composite(this, SWT.NONE);
		treeHost.setLayout(LayoutBuilder.create().build());
		treeHost.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		
		// The tree is created inside treeHost rather than directly in this composite, because
		// TreeColumnLayout has to be the layout of the tree's own parent.
		tree = capped ? (Tree)WidgetFactory.CAPPED_TREE.create(treeHost) : (Tree)WidgetFactory.TREE.create(treeHost);
        if(Platform.isWindows())
        {
		    tree.setLinesVisible(false);
        }
		
		TreeColumn keyColumnWidget = new TreeColumn(tree, SWT.NONE);
		keyColumnWidget.setText("Key");
		TreeColumn valueColumnWidget = new TreeColumn(tree, SWT.NONE);
		valueColumnWidget.setText("Value");
		TreeColumn typeColumnWidget = new TreeColumn(tree, SWT.NONE);
		typeColumnWidget.setText("Type");
		
		TreeColumnLayout columnLayout = new TreeColumnLayout();
		// Weights 20, 20 and 10 give the key and value columns 40% of the width each and the type
		// column 20%.
		columnLayout.setColumnData(keyColumnWidget, new ColumnWeightData(20));
		columnLayout.setColumnData(valueColumnWidget, new ColumnWeightData(20));
		columnLayout.setColumnData(typeColumnWidget, new ColumnWeightData(10));
		treeHost.setLayout(columnLayout);
		
		// getFontData returns fresh copies each time, so each style loop changes its own array and
		// leaves the tree's font alone.
		FontData[] boldData = tree.getFont().getFontData();
		for( FontData data : boldData ) {
			data.setStyle(SWT.BOLD);
		}

		boldFont = createFont( boldData );
		
		FontData[] boldItalicData = tree.getFont().getFontData();
		for( FontData data : boldItalicData ) {
			data.setStyle(SWT.BOLD|SWT.ITALIC);
		}
		
		boldItalicFont = createFont(boldItalicData);
		
		FontData[] idd = tree.getFont().getFontData();
		for( FontData data : idd ) {
			data.setStyle(SWT.ITALIC);
		}
		
		italicFont = createFont(idd);
		
		// derivedFont uses the same italic data as italicFont but is a separate Font object, and
		// its dispose listener is registered separately.
		derivedFont = createFont(idd);
		
		if(Platform.isWindows())
		{
			try
			{
				// setInputState is a non-public SWT method, so it is looked up by reflection once
				// here rather than on every use.
				setInputStateMethod = Widget.class.getDeclaredMethod( "setInputState", Event.class , int.class);
				setInputStateMethod.setAccessible(true);
			}
			catch(NoSuchMethodException | IllegalArgumentException e)
			{
				setInputStateMethod = null;
				Logger.error(e, "Failed to access setInputState on a Widget for future use when expanding all tree items on windows");
			}
		}

		viewer = new ExpandingTreeViewer( this, tree, actions );
		
		keyColumn = new TreeViewerColumn(viewer, keyColumnWidget);
		valueColumn = new TreeViewerColumn(viewer, valueColumnWidget);
		typeColumn = new TreeViewerColumn(viewer, typeColumnWidget);
		contentProvider = new DocumentTreeContentProvider();
		// Hash lookup lets the viewer map elements to items quickly, but it relies on
		// DocumentField instances keeping stable equals and hashCode while they are shown.
		viewer.setUseHashlookup(true);
		viewer.setContentProvider(contentProvider);
		ColumnViewerToolTipSupport.enableFor(viewer);
		// Label providers are set only after the content provider, and the same method runs again
		// from refreshView when the icon or colour settings change.
		updateLabelProviders();

		int ops = DND.DROP_COPY|DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] {TextTransfer.getInstance()};
		// Drag data is taken when the drag starts; RootDocument entries are unwrapped and other
		// fields are passed as they are.
		viewer.addDragSupport(ops, transfers, new SupplierDragSource(() -> getDragSelection().stream().map(h -> h instanceof RootDocument ? ((RootDocument)h).unwrap() : h).collect(Collectors.toList())));
		
		viewer.addDoubleClickListener( new DoubleClickHandler( this ));
		
		contextMenu = new Menu(tree);
		tree.setMenu(contextMenu);		
		tree.addListener(SWT.MeasureItem, e-> {
		});
		
		// SelectionPainter handles EraseItem only on macOS and Linux; Windows draws the selection
		// natively.
		if(Platform.isMac() || Platform.isLinux())
		{
			tree.addListener(SWT.EraseItem, new SelectionPainter(this));
		}
		viewer.addTreeListener(new ExpansionRefresher(this));
		// SWT notifies key listeners in the order they were added, so KeyFilter sees each key
		// before TreeKeyAdapter.
		tree.addKeyListener(new KeyFilter(this));
		keyListener = new TreeKeyAdapter(this);
		tree.addKeyListener(keyListener);

		tree.addSelectionListener(new TreeSelectionListener(this, actions));

		ColumnViewerEditorActivationStrategy strategy;
		// In editable mode, F2 opens the editors on the key and value columns. The type column is
		// never editable.
		if( editable) {
			keyColumn.setEditingSupport(new NameEditingSupport(this));
			valueColumn.setEditingSupport(new ValueEditingSupport(this, schema));
			strategy = new TableEditorActivation(viewer, false, false, SWT.F2);

		} else {
			strategy = new TreeEditorActivationStrategy(viewer);
		}

		// No focus cell manager is passed. Tab moves the editor vertically between rows, and
		// keyboard activation lets the strategy open editors from key events.
		TreeViewerEditor.create(viewer, null, strategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		
		this.keyBindings = createKeyBindings();
	}

	/**
	 * Redraw is turned back on in finally, so an exception in target cannot leave the tree frozen.
	 */
	final void runWithoutRedraw( Runnable target )
	{
		tree.setRedraw(false);
		try
		{
			target.run();
		}
		finally
		{
			tree.setRedraw(true);
		}
	}
	
	/**
	 * The refresh is queued on the UI thread instead of run at once, so match marking uses the
	 * tree items as they are after the current event has been handled.
	 */
	final void refreshMatchesLater()
	{
		SwtHelper.asyncExecIfAlive(this, (Runnable) () -> refreshMatches(true));
	}
	
	/**
	 * Each font is tied to this composite's lifetime: disposing the view disposes the font, so
	 * callers must not keep it past that.
	 */
	private Font createFont( FontData[] fd )
	{
		Font result = new Font( getDisplay(), fd );
		addDisposeListener( e -> result.dispose() );
		return result;
	}

	/**
	 * Label providers are replaced before the refresh so that changed showKeyLabels or
	 * showValueLabels settings take effect in the redrawn labels.
	 */
	public void refreshView()
	{
		updateLabelProviders();
		viewer.refresh(true); // full refresh, including labels
	}
	
	private void updateLabelProviders()
	{
		keyColumn.setLabelProvider( createKeyLabelProvider( schema, isShowKeyLabels() ) );
		valueColumn.setLabelProvider( createValueLabelProvider( schema, isShowValueLabels() ) );
		typeColumn.setLabelProvider( createTypeLabelProvider( schema ) );
	}
	
	@Override
	public boolean isReadOnly()
	{
		return actions.isReadOnly();
	}
	
	protected StyledLabelProvider createKeyLabelProvider( DocumentRenderer renderer, boolean withIcons )
	{
		return new DocsLabelProvider( getDisplay(), italicFont, boldFont, derivedFont, withIcons, renderer );
	}
	
	protected CellLabelProvider createValueLabelProvider( DocumentRenderer renderer, boolean withColors )
	{
		return new DelegatingStyledCellLabelProvider( new ValueLabelProvider( getDisplay(), withColors, renderer ) );
	}
	
	protected ColumnLabelProvider createTypeLabelProvider( DocumentRenderer renderer )
	{
		return new TypeLabelProvider( getDisplay(), renderer );
	}
	
	public void handleKeyPressed(KeyEvent event)
	{
		handleKey(event, buildKeyContext());
	}
	
	/**
	 * Returns whether a binding ran. When one did, doit is cleared so the tree does not also apply
	 * its default handling to the key.
	 */
	public boolean handleKey( KeyEvent event, DocsViewState context )
	{
		boolean handled = keyBindings.dispatch(event.keyCode, event.stateMask, context);
		if (handled) {
			event.doit = false;
		}
		
		return handled;
	}
	
	/**
	 * SWT.MOD1 is Ctrl on Windows and Linux and Command on macOS. A binding without when runs in
	 * any state, while the others check flags that buildKeyContext set from the selection.
	 */
	private KeyBindingMap createKeyBindings()
	{
		KeyBindingMap<DocsViewState> bindings = new KeyBindingMap<>();
				
		bindings.bind(SWT.MOD1 | SWT.SHIFT, 'r')
			.when( DocsViewState::isRefreshDoc )
			.then( actions::reloadSelectedDocument );
		
		bindings.bind(SWT.MOD1, 'r')
			.then( actions::perform );
		
		bindings.bindKey(SWT.F5)
			.then( actions::perform );

		bindings.bind( SWT.MOD1, 'k' )
			.when( ctxt -> ctxt.isAddKey() || ctxt.isAddElement() )
			.then( actions::addToFocusedNode );

		bindings.bind( SWT.SHIFT, SWT.F2 )
			.when( DocsViewState::isRenameKey )
			.then( actions::renameFocusedField );
		
		bindings.bind( SWT.MOD1, 'e' )
			.when( DocsViewState::isEditValue )
			.then( actions::onEditStarted );
		
		bindings.bind( SWT.MOD1, 'd' )
			.when( DocsViewState::isAddDoc )
			.then( actions::openInsertDialog );

		// The three copy bindings on C differ only in modifiers: Ctrl+Alt+Shift copies field
		// names, Ctrl+Alt copies whole fields, and plain Ctrl copies values as text.
		bindings.bind( SWT.MOD1 | SWT.ALT | SWT.SHIFT, 'c' )
			.when( ctxt -> ctxt.isCopyValue() || ctxt.isCopyMultipleValues() )
			.then( () -> actions.copySelectionToClipboard( FieldName.FIELD_NAME ) );

		bindings.bind( SWT.MOD1 | SWT.ALT, 'c' )
			.when( ctxt -> ctxt.isCopyValue() || ctxt.isCopyMultipleValues() )
			.then( () -> actions.copySelectionToClipboard( FieldName.FIELD ) );

		bindings.bind( SWT.MOD1, 'c' )
			.when( ctxt -> ctxt.isCopyValue() || ctxt.isCopyMultipleValues() )
			.then( () -> actions.copySelectionToClipboard( FieldName.VALUE_AS_TEXT ) );

		bindings.bind( SWT.SHIFT|SWT.ALT, 'c' )
			.when( DocsViewState::isCopyValue )				
			.then( () -> actions.copySelectionToClipboard( FieldName.VALUE ) );
		
		bindings.bind( SWT.MOD1|SWT.SHIFT, 'c' )
			.when( ctxt -> ctxt.isCopyDoc() || ctxt.isCopyMultipleDocs() )
			.then( actions::copyDocumentsToClipboard );
				
		bindings.bind( SWT.SHIFT, SWT.DEL )
			.when( DocsViewState::isDeleteDoc )
			.then( actions::removeSelectedDocument );

		// Delete is bound three times, each guarded by a different DocsViewState flag, so the
		// action chosen depends on the selection context.
		bindings.bindKey(SWT.DEL)
			.when( DocsViewState::isRemoveField )
			.then( actions::removeFocusedField );
		
		bindings.bindKey(SWT.DEL)
			.when( DocsViewState::isAddNewValue )
			.then( actions::removeFocusedField );
		
		bindings.bindKey(SWT.DEL)
			.when( DocsViewState::isRemoveMultiple )
			.then( actions::removeSelectedFields );
		
		bindings.bind(SWT.MOD1, 'j')
			.when( DocsViewState::isEditJson )
			.then( () -> actions.editSelectedDocument( 0, 0 ) );
		
		bindings.bindKey(SWT.F3)
			.when( DocsViewState::isViewJson )
			.then( actions::viewSelectedDocument );
		
		bindings.bind(SWT.MOD1, 'v')
			.when( DocsViewState::isPasteDocument )
			.then( actions::pasteJsonFromClipboard );
		
		bindings.bind( SWT.MOD1, 'a' )
			.then( this::selectAllRoots );
		
		bindings.bind( SWT.MOD1, 'u' )
			.when( DocsViewState::isUpdateRemoveDialog )
			.then( () -> actions.openUpdateDialog(false) );
		
		bindings.bindKey( SWT.F8 )
			.when( DocsViewState::isUpdateRemoveDialog )
			.then( () -> actions.openRemoveDialog(false) );
		
		bindings.bind( SWT.SHIFT, SWT.F7 )
			.when( DocsViewState::isFollowId )
			.then( actions::followReference );
		
		// Arrow expand and collapse are bound only on Linux and Windows. Alt+Right expands all
		// levels, while Alt+Left collapses the same way as plain Left.
		if( Platform.isLinux() || Platform.isWindows() )
		{
			bindings.bindKey( SWT.ARROW_RIGHT )
				.then( () -> expandSelected(false) );
			
			bindings.bind( SWT.ALT, SWT.ARROW_RIGHT )
				.then( () -> expandSelected(true) );
			
			bindings.bindKey( SWT.ARROW_LEFT )
				.then( () -> collapseSelected() );
			
			bindings.bind( SWT.ALT, SWT.ARROW_LEFT )
				.then( () -> collapseSelected() );
		}
		
		return bindings;
	}
	
	/**
	 * Builds the flags that the key binding conditions test. With several items selected, only the
	 * multi-selection flags are set.
	 */
	DocsViewState buildKeyContext()
	{		
		DocsViewState treeState = new DocsViewState( this );
		TreeItem[] selection = tree.getSelection();
		if( selection == null )
		{
			return treeState;
		}
		
		// Export and refresh are set for every non-null selection, even an empty one; export only
		// needs the tree to have top-level items.
		treeState.setExportDocs( tree.getItemCount() > 0 );
		treeState.setRefresh(true);
		if( selection.length > 1 ) {
			treeState.setCopyMultipleDocs( true );
			treeState.setCopyMultipleValues(true);
			treeState.setRemoveMultiple( true );
		} else {
			DocumentField focused = getSelectedField();
			// Delete-document is allowed for any single selection, and also when nothing is
			// selected, because the length check above only separates one item from several.
			treeState.setDeleteDoc( true );
			
			if( focused != null ) {
				treeState.setRefreshDoc( true );
				treeState.setEditJson(true);
				treeState.setCopyDoc(true);
				treeState.setViewJson( true );
				treeState.setCopyValue( true );
				treeState.setPasteDocument(true);
			}
				
			if(tree.getItemCount() > 0) {
				// Adding an element or a key needs a focused field and a non-empty tree. An array
				// gets add-element, and any other field gets add-key.
				if(focused instanceof ArrayValue) {
					treeState.setAddElement( true );
				} else if(focused != null) {
					treeState.setAddKey( true );
				}
			}
				
			if(focused != null) {
				DocumentField parent = focused.getParent();
				// A RootDocument with a parent can be removed. For example, a single selected
				// field whose name equals the schema's id field returns here with only the copy,
				// view and add flags set, so it cannot be renamed, removed or edited and gets no
				// expand flags.
				if( focused instanceof RootDocument && parent != null ) {
					treeState.setRemoveField(true);
				} else {
					if( focused.getName().equals( schema.getIdFieldName() ) ) {
						return treeState;
					}
				}
				
				// A child of an array can only be removed through the add-new-value flag, and only
				// when its parent is an ArrayValue. Other fields with a parent can be removed and
				// renamed.
				if( focused.isArrayChild() ) {
					if(parent != null && parent instanceof ArrayValue) {
						treeState.setAddNewValue(true);
					}
				} 
				else if(parent != null) {
					treeState.setRemoveField(true);
					treeState.setRenameKey(true);
				}
				
				treeState.setEditValue(!(focused instanceof RootDocument));
		
				FieldType selType = focused.getFieldType();
				// Following a reference is offered only for OBJECT_ID and DBREF values.
				treeState.setFollowId( selType == FieldType.OBJECT_ID || selType == FieldType.DBREF);
				treeState.setCopyDocCsv(schema.supports(focused));
			}
		}
		
		for( TreeItem sel : selection )
		{
			// The loop stops early once all three expand and collapse flags are set, since later
			// items cannot change them.
			if( treeState.isExpand() && treeState.isExpandRecursive() && treeState.isCollapse() )
			{
				//Confirmed that all states are true, so we don't waste resources to check further
				break;
			}

			// Only composite fields count. Expanded ones enable collapse, collapsed ones enable
			// expand, and any of them enables recursive expand.
			if(sel.getData() instanceof CompositeField) {
				treeState.setExpandRecursive(true);
				if( sel.getExpanded() ) {
					treeState.setCollapse(true);
				} else {
					treeState.setExpand(true);
				}
			}
		}
		
		return treeState;
	}
	
	public void expandSelected(boolean recurse)
	{
		runWithoutRedraw(() -> {
			for( TreeItem item : tree.getSelection() )
			{
				// Without recurse, only one level below each selected element is expanded.
				viewer.expandToLevel( item.getData(), recurse ? AbstractTreeViewer.ALL_LEVELS : 1 );
			}
			
			// Expanding changes which items exist, so open find results are marked again
			// afterwards.
			if( findBar.isOpen() )
			{
				refreshMatchesLater();
			}
		});
	}

	public void collapseSelected()
	{
		runWithoutRedraw(() -> {
			for( TreeItem item : tree.getSelection() )
			{
				viewer.collapseToLevel( item.getData(), 1 );
			}

			if( findBar.isOpen() )
			{
				refreshMatchesLater();
			}
		});
	}
	
	public Tree getTree()
	{
		return tree;
	}
	
	public TreeViewer getViewer()
	{
		return viewer;
	}
	
	public void addTreeFocusListener(FocusListener fl)
	{
		tree.addFocusListener(fl);
	}
	
	public Menu getContextMenu() {
		return contextMenu;
	}
	
	public void addContextMenuListener( MenuListener menuListener ) {
		contextMenu.addMenuListener(menuListener);
	}
	
	public void removeContextMenuListener( MenuListener menuListener ) {
		contextMenu.removeMenuListener(menuListener);
	}

	/**
	 * Setting the input to null and then back to the document drops all current items, so the
	 * content provider builds the children again with the new show-all setting.
	 */
	public void reloadWithFilter( boolean displayAll )
	{
		contentProvider.setShowAll(displayAll);
		viewer.setInput(null);
		viewer.setInput(document);
	}

	public boolean isFiltering()
	{
		// Reports the content provider's show-all flag as set by reloadWithFilter.
		return contentProvider.isShowAll();
	}

	/** Whether the tree lists every descendant field flat: see {@link #isFiltering()}. */
	public boolean isFlatMode()
	{
		return isFiltering();
	}

	/**
	 * Only stores the predicate in the content provider; the tree changes at the next setInput or
	 * refresh.
	 */
	public void setFilter( Predicate  predicate )
	{
		contentProvider.setFilter(predicate);
	}

	/**
	 * Reusing the same collection still resets the input, which is how reloadDocument rebuilds the
	 * tree.
	 */
	void setDocument(DocumentCollection document)
	{
		this.document = document;
		// Wrapping the collection in a one-element list makes the collection itself the only
		// top-level node instead of its documents.
		if(document.isShownAsRoot())
		{
			List list = new ArrayList();
			list.add(document);
			viewer.setInput(list);
		}
		else
		{
			viewer.setInput(document);
		}
		
		if( AppProperties.getInstance().isAutoExpandFirstDoc() && !document.isEmpty() )
		{
			viewer.setExpandedState( document.getFirstDocument(), true );
		}
		
		// Marks from the previous matches are cleared before the list is dropped, because
		// refreshMatches does nothing once matches is null.
		refreshMatches(false);
		matches = null;
		
		// While the find bar is active, the search runs again on the new content and the status
		// line is updated.
		if(findBar.isActive())
		{
			findBar.search(true, false);
			updateFindStatus();
		}
		
	}
	
	public void updateField( DocumentField field )
	{
		// update with null properties redraws only this field's labels; refreshField below also
		// rebuilds its children.
		viewer.update(field, null);
		updateFindStatus();
	}
	
	public void refreshField( DocumentField field )
	{
		viewer.refresh(field, true);
		updateFindStatus();
	}
	
	/**
	 * The whole document is refreshed before the selection is set, so a newly inserted group
	 * already has a tree item to select.
	 */
	public void selectGroup(RootDocument group)
	{
		viewer.refresh(document, true);
		if(group != null)
		{
			StructuredSelection selection = new StructuredSelection(group);
			viewer.setSelection(selection, true);
		}
		updateFindStatus();
	}
	
	public void selectAllRoots()
	{
		StructuredSelection selection = new StructuredSelection( document.getDocuments() );
		viewer.setSelection(selection, true);
		actions.updateSelectionStatus();
	}
	
	public void selectField(DocumentField node)
	{
		StructuredSelection selection = new StructuredSelection(node);
		viewer.setSelection(selection, true);
		actions.updateSelectionStatus();
	}
	
	/**
	 * Follows path by child names starting at root and stops at the first name that is missing.
	 * For example, with path [a, b] and no child b under a, the selection becomes root then a. A
	 * null path selects root.
	 */
	public void selectPath( DocumentField root, List path )
	{
		if( path == null ) {
			selectField( root );
			return;
		}

		DocumentField current = root;
		List pathList = new ArrayList();
		pathList.add(current);
		for(DocumentField dfw : (List<DocumentField>)path)
		{
			current = current.getChild(dfw.getName());
			if(current == null) break;
			pathList.add(current);
		}
		
		TreeSelection selection = new TreeSelection( new TreePath( pathList.toArray() ) );
		viewer.setSelection(selection, true);
	}
	
	/**
	 * Maps the selected field onto newGroup by walking child names along its path. Mapping stops
	 * at the first missing name, so the selection lands on the deepest field that still exists.
	 */
	public void replaceGroup( RootDocument oldGroup, RootDocument newGroup )
	{
		DocumentField sel = getSelectedField();
		TreePath selectedPath = null;
		if((sel != null) && (sel.getRoot() == oldGroup))
		{
			List path = sel.getPathNodes();
			DocumentField current = newGroup;
			ArrayList pl = new ArrayList();
			pl.add(current);
			for(DocumentField name : (List<DocumentField>)path)
			{
				current = current.getChild(name.getName());
				if(current == null) break;
				pl.add(current);
			}
			selectedPath = new TreePath(pl.toArray());
		}
		
		// The old group is collapsed before the replacement so that its expanded children are not
		// kept.
		viewer.setExpandedState(oldGroup, false);
		selectGroup(newGroup);
		if(selectedPath != null)
		{
			TreeSelection selection = new TreeSelection(selectedPath);
			viewer.setSelection(selection, true);
			// Expanding the mapped path makes sure the restored selection is visible. When nothing
			// could be mapped, the new group itself is expanded.
			viewer.setExpandedState(selectedPath, true);
		}
		else
		{
			viewer.setExpandedState(newGroup, true);
		}
	}

	/**
	 * Looks only at the first selected item and returns null when nothing is selected or that
	 * item's data is not a DocumentField.
	 */
	public DocumentField getSelectedField()
	{
		TreeItem[] sel = tree.getSelection();
		if(sel == null || sel.length < 1)
			return null;
		
		if(sel[0].getData() instanceof DocumentField)
		{
			return (DocumentField)sel[0].getData();
		}
		
		return null;
	}
	
	/**
	 * Collects the root of each selected field. The LinkedHashSet drops repeated roots and keeps
	 * them in the order they were first seen, so two fields from one document give a single entry.
	 */
	public List getSelectedGroups()
	{
		LinkedHashSet dd = new LinkedHashSet();
		ArrayList d = new ArrayList();
		TreeItem[] sel = tree.getSelection();
		if(sel == null) return d;
		
		for(int i=0; i<sel.length; i++)
		{
			if(sel[i].getData() instanceof DocumentField)
			{
				RootDocument p = ((DocumentField)sel[i].getData()).getRoot();
				if(p != null && !dd.contains(p))
					dd.add(p);
			}
		}
		
		for(RootDocument dj : (LinkedHashSet<RootDocument>)dd)
		{
			d.add(dj);
		}
		
		return d;
	}
	
	/**
	 * Items whose data is not a DocumentField are skipped, so the result can be shorter than the
	 * selection.
	 */
	public List getSelectedFields()
	{
		ArrayList d = new ArrayList();
		TreeItem[] sel = tree.getSelection();
		if(sel == null) return d;
		
		for(int i=0; i<sel.length; i++)
		{
			if(sel[i].getData() instanceof DocumentField)
			{
				d.add( (DocumentField)sel[i].getData() );
			}
		}
		return d;
	}
	
	public boolean isAccessible() {
		return !SwtHelper.isWidgetNullOrDisposed( this ) && ! SwtHelper.isWidgetNullOrDisposed( tree );
	}

	public void setFieldValue(DocumentField child, FieldType type, Object value) {
		actions.setFieldValue( child, type, value );
	}

	public void renameField(DocumentField child, String value) {
		actions.renameNode( child, value );
	}
	
	public int getSelectionCount() {
		return tree.getSelectionCount();
	}

	public DocumentCollection getDocument() {
		return document;
	}

	public TreeViewerColumn getKeyColumn() {
		return keyColumn;
	}

	public TreeViewerColumn getValueColumn() {
		return valueColumn;
	}
	
	public TreeViewerColumn getTypeColumn() {
		return typeColumn;
	}

	public KeyListener getKeyListener() {
		return keyListener;
	}
	
	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}
	
	/**
	 * This is what the drag source supplies when a drag starts.
	 */
	public List getDragSelection()
	{
		return getSelectedFields();
	}
	
	public void reloadDocument()
	{
		setDocument( document );
	}
	
	public void setDragDetectEnabled(boolean state)
	{
		tree.setDragDetect( state );
	}
	
	/**
	 * Walks from each match up through its ancestors. Fields without a tree item have their marks
	 * cleared. The first field in each chain that has an item is flagged with keepPosition, and
	 * its visible ancestors are marked but not flagged. Only fields whose flag or pattern changed
	 * are updated in the viewer.
	 */
	public void refreshMatches( boolean keepPosition )
	{
		if(matches == null) return;
		
		Set visibleNodes = TreeItems.collectItems( tree.getItems() )
				.stream()
				.map( Widget::getData )
				.filter( DocumentField.class::isInstance )
				.map( DocumentField.class::cast )
				.collect( Collectors.toSet() );
		
		ArrayList changedNodes = new ArrayList( matches.size() );
		String findPattern = findBar.getFindText();
		// Holds the find bar's case-sensitivity flag, which is stored on each marked field through
		// setIgnored.
		boolean ignoreCase = findBar.isCaseSensitive();
		
		runWithoutRedraw( () -> {
			
			for( DocumentField field : (List<DocumentField>)matches )
			{
				boolean markCurrentNode = keepPosition;
				while( field != null )
				{
					boolean oldIsMatched = field.isHidden();
					String oldKeyPattern = field.getAlias();
					if( !visibleNodes.contains( field ) )
					{
						field.setHidden( false );
						field.setIgnored( false );
						field.setAlias( "" );
					}
					else
					{
						field.setHidden( markCurrentNode );
						field.setIgnored( ignoreCase );
						field.setAlias( findPattern );
						markCurrentNode = false;
							
						boolean newIsMatched = field.isHidden();
						String newKeyPattern = field.getAlias();
						if( oldIsMatched != newIsMatched || !oldKeyPattern.equals( newKeyPattern ))
						{
							changedNodes.add(field);
						}
					}

					field = field.getParent();
				}
			}
			
			// Returning here skips the viewer update, and redraw is still turned back on by
			// runWithoutRedraw.
			if( changedNodes.isEmpty() )
			{
				return;
			}
			
			viewer.update(changedNodes.toArray( new DocumentField[ 0 ] ), null );
		});
	}
	
	public boolean isShowKeyLabels() {
		return showKeyLabels;
	}
	
	public boolean isShowValueLabels() {
		return showValueLabels;
	}
	
	public void setShowKeyLabels(boolean showIcons) {
		this.showKeyLabels = showIcons;
	}

	public void setShowValueLabels(boolean showColors) {
		this.showValueLabels = showColors;
	}

	/**
	 * Implements the find-target interface. The methods from here on pass calls to the find bar or
	 * read and mark the matches list.
	 */
	@Override
	public void startSearch( boolean backward, boolean keepSelection )
	{
		findBar.search(backward, keepSelection);
		findBar.showResults();
	}
	
	/**
	 * Scans every field of every root document. When forward is false, the pattern is lowercased
	 * first, and forward is passed on to containsText.
	 */
	@Override
	public int findMatches( String pattern, boolean forward, boolean ignoreCase )
	{
		String findPattern = pattern;
		if(!forward) findPattern = findPattern.toLowerCase();
		
		List docs = getDocument().getDocuments();
		List matches = new ArrayList();
		for(Iterator<RootDocument> it = docs.iterator(); it.hasNext();)
		{
			for(DocumentField dfw : (List<DocumentField>)it.next().getAllFields())
			{
				if(dfw.containsText(findPattern, forward))
				{
					matches.add(dfw);
				}
			}
		}
		
		// The old list is unmarked before being replaced, and the new list is then marked with the
		// current-position flag, so no stale marks remain.
		refreshMatches(false);
		this.matches = matches;
		refreshMatches(true);
		return this.matches.size();
	}
	
	@Override
	public void updateFindStatus()
	{
		// The status update is queued on the UI thread and skipped when the find bar has been
		// closed in the meantime.
		SwtHelper.asyncExecIfAlive( findBar, (Runnable) () ->
		{
			if( findBar.isOpen() )
			{
				findBar.updateStatus();
			}
		});
	}
	
	/**
	 * Returns false without selecting anything when there are no results or any result no longer
	 * contains the find text, so the caller can search again.
	 */
	@Override
	public boolean selectMatch( int match )
	{
		if(hasStaleMatches()) {
			return false;
		}
		selectField((DocumentField)matches.get(match));
		return true;
	}
	
	private boolean hasStaleMatches() {
		if( matches == null ) {
			return true;
		}
		
		for( DocumentField field : (List<DocumentField>)matches ) {
			if( !field.containsText( findBar.getFindText(), findBar.isCaseSensitive() ) ) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void clearSelection()
	{
		viewer.setSelection( StructuredSelection.EMPTY );

	}
	@Override
	public boolean isReplaceSupported() 
	{
		return false;
	}
	
	@Override
	public void openFind() 
	{
		findBar.open();
	}
	
	@Override
	public void closeFind()
	{
		findBar.close();
	}
	
	@Override
	public boolean isFindOpen()
	{
		return findBar.isOpen();
	}

	/**
	 * Returns an empty string for an empty selection, null data, an empty field, or item data that
	 * is not a DocumentField, which is caught as a ClassCastException.
	 */
	@Override
	public String getSelectionText()
	{
		try 
		{
			TreeItem[] selection = tree.getSelection();
			if(selection == null || selection.length < 1)
			{
				return "";
			}

			DocumentField field = (DocumentField) selection[0].getData();
			
			if( field == null || field.isEmpty() ) {
				return "";
			}
			
			return new DocumentFactory().toText(field);
		}
		catch (ClassCastException e)
		{
			return "";
		}
	}
	@Override
	public void fillFindMenu( Menu menu )
	{
		findBar.fillMenu( menu );
	}
	/**
	 * Marks the results again and then refreshes every label, so fields that are no longer matches
	 * are redrawn too.
	 */
	@Override
	public void refreshFindResults( boolean all )
	{
		refreshMatches( all );
		viewer.refresh(true);

	}
	@Override
	public void refreshAllFindResults(boolean findAll) 
	{
		refreshMatches( findAll );
		viewer.refresh(true);

	}
	@Override
	public boolean isFindActive()
	{
		return findBar.isActive();
	}
	
	
}

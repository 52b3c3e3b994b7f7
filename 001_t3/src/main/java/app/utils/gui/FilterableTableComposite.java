package app.utils.gui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.license.notice.Notifier;
import t3.eldanex.license.notice.NoticeBar;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Subclasses should create widgets attached to a tableViewer field using the {@code createContents()} method.
 */
public abstract class FilterableTableComposite extends Composite {

	private ToolBar toolBar;
	private boolean showFilterField;
	private boolean showToolBar;
	/**
	 * Null unless showFilterField is set. Package-private so the key listeners and the status
	 * provider can reach it.
	 */
	FilterText filter;
	/**
	 * Exists only when the filter field does. FilterStatusContentProvider writes to it.
	 */
	Label statusLabel;
	protected TableViewer tableViewer;
	public Table table;

	private final String filterHint;
	private Notifier support;

	/**
	 * @param parent : this composite as a child of the {@code parent}.
	 * @param multiSelection : allow table rows to be selected in multiple selection mode.
	 * @param filterHint : the hint to display in the filter field.
	 * @param showFilterField : true if filter field should be in layout, otherwise false.
	 * @param showToolBar : true if toolbar should be in the layout, otherwise false.
	 */
	public FilterableTableComposite(final Composite parent, final boolean multiSelection, final String filterHint, final boolean showFilterField, final boolean showToolBar) {
		super(parent, 0);

		this.setLayout(LayoutBuilder.create().margins(0, 0).build());

		this.filterHint = filterHint;
		this.showFilterField = showFilterField;
		this.showToolBar = showToolBar;
		// Children are added in order: the filter row, then the notice bar, then the table.
		createFilterRow(this);

		support = new NoticeBar(this, 0);

		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());

		// The subclass must assign both table and tableViewer here, because the lines below use
		// them.
		createContents(tableComposite, multiSelection);

		// Wraps the content provider that createContents installed. Each filter change refreshes
		// the table, which re-runs filtering and updates the status label.
		if (!SwtHelper.isWidgetNullOrDisposed(filter)) {
			tableViewer.setContentProvider(new FilterStatusContentProvider(this,
			                                                                filter,
			                                                                (IStructuredContentProvider)tableViewer.getContentProvider()));
			filter.addFilterListener(this::refreshTable);
		}

		// Listening on the shell lets Escape clear a non-empty filter from anywhere in the shell.
		// doit=false cancels the traversal, so this press does not also close the shell.
		this.getShell().addTraverseListener(e -> {
                if (e.character == SWT.ESC
                    && !SwtHelper.isWidgetNullOrDisposed(filter)
                    && filter.getFilterValue().isPresent()) {
                    filter.clearFilter();
                    table.setFocus();
                    e.doit = false;
                }
            }
		);

		// Hook up Cmd-F to move focus to filter field.
		table.addKeyListener(new FocusFilterKeyListener(this));
	}


	/**
	 * Refreshes the connection table.
	 */
	protected void refreshTable() {
		tableViewer.refresh();
	}


	/**
	 * @param parent : this composite as a child of the {@code parent}.
	 * @param multiSelection : allow table rows to be selected in multiple selection mode.
	 * @param showFilterField : true if filter field should be in layout, otherwise false.
	 * @param showToolBar : true if toolbar should be in the layout, otherwise false.
	 */
	public FilterableTableComposite(final Composite parent, final boolean multiSelection, final boolean showFilterField, final boolean showToolBar) {
		// Falls back to a hint about filtering connections.
		this(parent, multiSelection, "Click here to filter connections", showFilterField, showToolBar);
	}


	/**
	 * Convenience constructor with filter bar and no custom toolbar.
	 */
	public FilterableTableComposite(final Composite parent) {
		this(parent, false);
	}


	/**
	 * Convenience constructor with filter bar and no custom toolbar.
	 */
	public FilterableTableComposite(final Composite parent, final boolean multiSelection) {
		// Shows the filter field and no toolbar.
		this(parent, multiSelection, true, false);
	}


	/**
	 * @return The filter text.
	 */
	public final FilterText getFilterText() {
		return filter;
	}


	private void createFilterRow(final Composite containingComposite) {

		// Both parts give 3 columns: toolbar, filter and status label. The filter alone gives 2.
		int columns = 0;

		if (showToolBar) {
			columns++;
		}
		if (showFilterField) {
			columns += 2;
		}

		Composite filterRow = new Composite(containingComposite, SWT.NONE);
		filterRow.setLayout(LayoutBuilder.create().extendedMargins(5, 5, 8, 4).columns(columns).build());

		filterRow.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());

		if (showToolBar) {
			// getToolBar returns null when showToolBar is false.
			toolBar = new ToolBar(filterRow, SWT.RIGHT);
		}

		if (showFilterField) {
			filter = new FilterText(filterRow, filterHint);
			filter.setToolTipText("Filter connections by name or by server.");
			filter.addKeyListener(new FocusTableKeyListener(this));
			GridData gridData = LayoutDataBuilder.fill().grab(true, false).build();
			filter.setLayoutData(gridData);

			statusLabel = new Label(filterRow, SWT.NONE);
			// Placeholder until the first filtering pass sets the real counts.
			statusLabel.setText("Showing 0 of 0");
		}
	}


	/**
	 * Must be overridden in the subclass to create the actual widget for the table and attach it to a tableViewer field.
	 *
	 * @param containingComposite : The composite the table should be contained in.
	 */
	protected abstract void createContents(final Composite containingComposite, final boolean multiSelection);


	/**
	 * Defines the functionality of the CTRL+A key.
	 */
	protected void addTableKeyListener() {
		// Needs the table to exist already.
		getTable().addKeyListener(new SelectAllKeyListener(this));
	}


	public void clearFilter() {
		FilterText filterText = getFilterText();
		// Does nothing when there is no filter field.
		if (!SwtHelper.isWidgetNullOrDisposed(filter)) {
			filterText.clearFilter();
		}
	}


	/**
	 * @return the table widget.
	 */
	public final Table getTable() {
		return table;
	}


	/**
	 * @return the JFace table element.
	 */
	public final TableViewer getTableViewer() {
		return tableViewer;
	}


	/**
	 * @return the toolbar if {@link #showToolBar} is true, otherwise null.
	 */
	public ToolBar getToolBar() {
		return toolBar;
	}


	/**
	 * The notice bar created between the filter row and the table.
	 */
	public final Notifier getViewerSupport() {
		return support;
	}

} // FilterableTableComposite

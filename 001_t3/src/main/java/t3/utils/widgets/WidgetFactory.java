/*
 * Serves as the base for factories that each build one SWT widget under a parent through
 * createWidget. It holds one shared instance per factory class, plus alias fields pointing to
 * those same instances. The table factories pass five flags to createTable, which turns them into
 * style bits, applies the header and grid-line settings and, under a custom theme, adds painting
 * listeners. createTree does the same for trees. isLastChild tells whether a tree item ends its
 * branch all the way up.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.Platform;
import t3.utils.gui.theming.ThemeManager;

/**
 * Factory supertype for themed widgets.
 * Provides shared table and tree construction helpers.
 */
public abstract class WidgetFactory {
	/**
	 * Created once at class initialization and shared by every caller of the field.
	 */
	public static final WidgetFactory combo = new ComboFactory();
	public static final WidgetFactory readOnlyCombo = new ReadOnlyComboFactory();
	/**
	 * Each field holds an instance of the class named on its right; check that class, not the
	 * field name, for the widget built.
	 */
	public static final WidgetFactory bareTreeFactory = new TextFactory();
	public static final WidgetFactory checkTreeFactory = new TableFactoryWithHeader();
	public static final WidgetFactory selectTreeFactory = new PasswordTextFactory();
	public static final WidgetFactory lineTreeFactory = new MultiTextFactory();
	public static final WidgetFactory headerTreeFactory = new TableFactoryWithScroll();
	public static final WidgetFactory fullTreeFactory = new TableFactoryWithLines();
	public static final WidgetFactory sortedTreeFactory = new TableFactoryWithHeaderLines();
	public static final WidgetFactory headerTable = new HeaderTableFactory();
	public static final WidgetFactory linedTable = new LinedTableFactory();
	public static final WidgetFactory listTable = new ListTableFactory();
	public static final WidgetFactory fullTable = new FullTableFactory();
	public static final WidgetFactory checkTable = new CheckTableFactory();
	public static final WidgetFactory borderlessTable = new BorderlessTableFactory();
	public static final WidgetFactory plainList = new PlainListFactory();
	public static final WidgetFactory reducedTable = new ReducedTableFactory();
	public static final WidgetFactory fullSelectTable = new FullSelectTableFactory();
	public static final WidgetFactory selectTable = new SelectTableFactory();
	public static final WidgetFactory linedList = new LinedListFactory();
	public static final WidgetFactory plainTable = new PlainTableFactory();
	public static final WidgetFactory sortedTable = new SortedTableFactory();
	public static final WidgetFactory tree = new TreeFactory();
	public static final WidgetFactory linedTree = new TreeFactoryWithLines();
	public static final WidgetFactory simpleTree = new SimpleTreeFactory();
	public static final WidgetFactory headerTree = new TreeFactoryWithHeader();
	public static final WidgetFactory headerLinedTree = new TreeFactoryWithHeaderLines();
	public static final WidgetFactory sortedTree = new SortedTreeFactory();
	public static final WidgetFactory sortedLinedTree = new SortedTreeFactoryWithLines();
	public static final WidgetFactory scrollingTree = new TreeFactoryWithScroll();
	public static final WidgetFactory listTree = new ListTreeFactory();
	public static final WidgetFactory scrollListTree = new ListTreeFactoryWithScroll();
	public static final WidgetFactory plainTree = new PlainTreeFactory();
	public static final WidgetFactory linedPlainTree = new PlainTreeFactoryWithLines();
	public static final WidgetFactory minimalTree = new MinimalTreeFactory();
	public static final WidgetFactory scrollTree = new ScrollTreeFactory();
	public static final WidgetFactory minimalScrollTree = new MinimalScrollTreeFactory();

	/**
	 * Implementations build a new widget as a child of parent and return it.
	 */
	public abstract Widget createWidget(Composite parent);

	/** Same as {@link #createWidget(Composite)}. */
	public Widget create(Composite parent) {
		return createWidget(parent);
	}

	/*
	 * The shared factories under the other names their users know them by.
	 */
	public static final WidgetFactory TextFactory = bareTreeFactory;
	public static final WidgetFactory TEXT = bareTreeFactory;
	public static final WidgetFactory SEARCH_TEXT = bareTreeFactory;
	public static final WidgetFactory PasswordFactory = selectTreeFactory;
	public static final WidgetFactory PASSWORD = selectTreeFactory;
	public static final WidgetFactory ComboFactory = combo;
	public static final WidgetFactory COMBO = combo;
	public static final WidgetFactory SELECTION_COMBO = combo;
	/**
	 * Aliases share instances: READ_ONLY_COMBO is the combo with SWT.READ_ONLY, while
	 * EDITABLE_COMBO and FIELD_COMBO below give the one accepting typed text.
	 */
	public static final WidgetFactory READ_ONLY_COMBO = combo;
	public static final WidgetFactory OPERATOR_COMBO = combo;
	public static final WidgetFactory EDITABLE_COMBO = readOnlyCombo;
	public static final WidgetFactory FIELD_COMBO = readOnlyCombo;
	public static final WidgetFactory TREE = tree;
	public static final WidgetFactory SINGLE_TREE = tree;
	public static final WidgetFactory CAPPED_TREE = tree;
	public static final WidgetFactory WINDOWS_TREE = tree;
	public static final WidgetFactory trees = tree;
	public static final WidgetFactory MULTI_TREE = sortedTree;
	public static final WidgetFactory TABLE = plainTable;
	public static final WidgetFactory tables = plainTable;
	public static final WidgetFactory LIST_TABLE = listTable;

	/**
	 * Creates the table of an editable grid.
	 */
	public static final TableFactory TableFactory = t3.utils.widgets.TableFactory.DEFAULT;

	/**
	 * True when the item is its parent's last child and each ancestor is likewise last, up to the
	 * final top-level item; with A holding a1, a2 and B holding b1, b1 gives true and a2 false
	 * because A is not last.
	 */
	static boolean isLastChild(TreeItem treeItem) {
		if ((treeItem.getParentItem() != null) && treeItem.equals(treeItem.getParentItem().getItem(treeItem.getParentItem().getItemCount() - 1))) {
			return isLastChild(treeItem.getParentItem());
		} else {
			// Reached for a top-level item or one that is not its parent's last child; the latter
			// is never the tree's last top-level item, so it yields false.
			return treeItem.equals(treeItem.getParent().getItem(treeItem.getParent().getItemCount() - 1));
		}
	}

	/**
	 * Flags map to style bits: multiSelect picks MULTI or SINGLE, checkbox adds CHECK, and
	 * gridSelection adds FULL_SELECTION.
	 */
	static Table createTable(Composite parent, boolean withHeaderSupport, boolean linesVisibility, boolean multiSelect, boolean gridSelection, boolean checkbox) {
		int marginStyle = 0xB00;
		int multiSelectFlag = multiSelect ? SWT.MULTI : SWT.SINGLE;
		// Windows always gets SWT.FULL_SELECTION; elsewhere only gridSelection adds it, and the
		// painters below still receive the flag as given.
		int gridSelectFlag = (gridSelection || Platform.isWindows()) ? SWT.FULL_SELECTION : SWT.NONE;
		int checkboxFlag = checkbox ? SWT.CHECK : SWT.NONE;
		Table results = new Table(parent, marginStyle | multiSelectFlag | gridSelectFlag | checkboxFlag);
		results.setHeaderVisible(withHeaderSupport);
		// grid lines stay hidden on Windows while a custom theme is active
		results.setLinesVisible(linesVisibility && (!Platform.isWindows() || !ThemeManager.instance.isCustomTheme()));
		// Row painters are attached only under a custom theme, and the cell text painter only when
		// the platform is also Windows.
		if (ThemeManager.instance.isCustomTheme()) {
			results.addListener(SWT.EraseItem, new RowDividerPainter(parent, linesVisibility, results, gridSelection));
			if (Platform.isWindows()) {
				results.addListener(SWT.PaintItem, new CellTextPainter(parent, gridSelection, results));
			}
		}
		// Attached for every table whatever the theme or platform.
		results.addListener(SWT.MeasureItem, new RowHeightListener());
		return results;
	}

	static Tree createTree(Composite parent, boolean withHeaderSupport, boolean linesVisibility, boolean multiSelect, boolean checkboxFlag, boolean withBorder, boolean virtual) {
		int borderFlag = withBorder ? SWT.BORDER : SWT.NONE;
		// Trees always scroll both ways and select the full row; border, multi-selection, virtual
		// items and checkboxes follow the flags.
		int marginStyle = SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
		int multiSelectFlag = multiSelect ? SWT.MULTI : SWT.SINGLE;
		int virtualFlag = virtual ? SWT.VIRTUAL : SWT.NONE;

		int flags = borderFlag | marginStyle | multiSelectFlag | virtualFlag;
		if (checkboxFlag) {
			flags |= SWT.CHECK;
		}
		Tree results = new Tree(parent, flags);
		results.setHeaderVisible(withHeaderSupport);

		// grid lines stay hidden on Windows while a custom theme is active
		results.setLinesVisible(linesVisibility && (!Platform.isWindows() || !ThemeManager.instance.isCustomTheme()));
		// Under a custom theme the row painter receives the requested linesVisibility, not the
		// value set on the tree.
		if (ThemeManager.instance.isCustomTheme()) {
			results.addListener(SWT.EraseItem, new TreeRowPainter(linesVisibility, results));
		}

		// On Windows every tree gets the column width listener, registered before
		// ItemHeightListener for MeasureItem, and a dark theme also adds the indent painter.
		if (Platform.isWindows()) {
			if (ThemeManager.instance.isDarkTheme()) {
				results.addListener(SWT.PaintItem, new TreeIndentPainter(results));
			}
			results.addListener(SWT.MeasureItem, new TreeColumnWidthListener(results));
		}
		// Added on every platform, last among the MeasureItem listeners.
		results.addListener(SWT.MeasureItem, new ItemHeightListener());
		return results;
	}
}

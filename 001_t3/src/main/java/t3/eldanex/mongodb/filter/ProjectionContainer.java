package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.utils.TriState;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swtutil.TriStateButton;
import t3.utils.json.JsEscaper;

/**
 * An ordered container of {@link ProjectionField} with a placeholder as the last element
 */
public final class ProjectionContainer extends Composite implements ArchiveImportPage {

	/**
	 * Container invariant: children always ends with the single ProjectionPlaceholder, and fields
	 * are kept before it.
	 */
	private Callbacks callbacks;
	List children = new ArrayList();

	ProjectionItem hoverTarget;
	ProjectionItem insertBefore;

	private ProjectionField selectedField;
	/**
	 * Stack of drop targets entered during a drag, used so that nested enter/leave events pair up.
	 */
	List dragHistory = new ArrayList();

	private TriStateButton rootInclude;

	private static final String stateType = "ProjectionContainer";

	/**
	 * Create a new projection container suitable for entering {@link ProjectionField}
	 */
	public static ProjectionContainer createContainer(Composite parent, Callbacks callbacks, TriStateButton rootInclude) {
		StateParams defaultParams = new StateParams(
				"parent", parent,
				"callbacks", callbacks,
				"rootBtnInclude", rootInclude
		);

		// A saved container is restored when one exists; otherwise a new one is built and
		// registered.
		ProjectionContainer result = ArchiveImportPage.restore(ProjectionContainer.class, defaultParams);
		if (result == null) {
			result = new ProjectionContainer(parent, callbacks, rootInclude);
			result.initialize();
		}
		return result;
	}

	private ProjectionContainer(Composite parent, Callbacks callbacks, TriStateButton rootInclude) {
		super(parent, SWT.NONE);

		this.callbacks = callbacks;
		this.rootInclude = rootInclude;

		setLayout(LayoutBuilder.fillDefaults()
				.numColumns(1)
				.equalWidth(false)
				.extendedMargins(0, 0, 5, 0)
				.spacing(0, 5)
				.create());
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// the single dummy add field
		ProjectionPlaceholder ft = new ProjectionPlaceholder(this, this);
		ft.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.create());
		children.add(ft);

		// While dragging, a 2 pixel blue line is drawn 2 pixels above the insert target, and the
		// selected field gets a dotted box.
		addPaintListener((e) -> {
			e.gc.setAntialias(SWT.ON);
			if (insertBefore != null && callbacks.isDragging()) {
				e.gc.setLineWidth(2);
				e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
				Rectangle r2 = insertBefore.getBounds();
				Point lineS = insertBefore.toDisplay(0, 0);
				Point lineE = insertBefore.toDisplay(r2.width, 0);
				Point lineS2 = toControl(lineS);
				Point lineE2 = toControl(lineE);
				lineS2.y -= 2;
				lineE2.y -= 2;
				e.gc.drawLine(lineS2.x, lineS2.y, lineE2.x, lineE2.y);
			}
			if (selectedField != null) {
				Rectangle r = selectedField.getBounds();
				Point p1 = selectedField.toDisplay(0, 0);
				Point p2 = selectedField.toDisplay(r.width, r.height);
				p1 = toControl(p1);
				// Clamped at 0 so the 3 pixel and 1 pixel outset never start outside the
				// container.
				p1.x = Math.max(0, p1.x - 3);
				p1.y = Math.max(0, p1.y - 1);
				p2 = toControl(p2);
				e.gc.setLineWidth(1);
				e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
				e.gc.setLineStyle(SWT.LINE_DOT);
				e.gc.drawRectangle(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
			}
		});

		DropTarget dt = new DropTarget(this, DND.DROP_MOVE
				| DND.DROP_COPY
				| DND.DROP_DEFAULT);
		dt.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dt.addDropListener(new ContainerDropListener(this, (data) -> {
			insertBefore = hoverTarget;
			dropField((ProjectionField) data);
		}));
	}

	ProjectionContainer(ProjectionContainerItem state, StateParams initParams) {
		this(
				(Composite) initParams.get("parent"),
				(Callbacks) initParams.get("callbacks"),
				(TriStateButton) initParams.get("rootBtnInclude")
		);
		readState(state);
	}

	/**
	 * Append a new field to the end of the projection
	 * @param fieldName a non-null field name
	 */
	public void addField(String fieldName) {
		insertField(fieldName, true);
	}

	/**
	 * Insert a new field name into the projection
	 * @param fieldName the name of the new field
	 * @param include include this in the output or exclude
	 */
	public void insertField(String fieldName, boolean include) {
		// insert the field before the dummy add row:
		ProjectionField pf = ProjectionField.create(this, this);
		// An empty name leaves the field unnamed; other names are escaped as field names before
		// being set.
		if (!fieldName.isEmpty()) {
			pf.setFieldName(JsEscaper.FIELD_NAME.escape(fieldName));
		}
		pf.setOperation(include);
		// Inserted at size-1, which keeps the placeholder last; moveAbove matches the widget order
		// to the list.
		children.add(children.size() - 1, pf);
		pf.moveAbove((Control) children.get(children.size() - 1));
		refresh();
		refreshAll();
	}

	public void removeField(ProjectionField field) {
		// The widget is not disposed here; only the list and layout are updated.
		children.remove(field);
		refreshAll();
	}

	/**
	 * Order: state is saved, then layout, root button, layout callback and finally query callback.
	 */
	private void refreshAll() {
		fireStateChanged();
		layout(true, true);
		updateRootState();
		callbacks.onResized();
		callbacks.onChanged();
	}

	public void dropField(ProjectionField field) {
		try {
			if (field == null) {
				return;
			}
			// Without an insert target the drop is ignored, though the finally block still resets
			// the drag state.
			if (insertBefore == null) {
				return;
			}
			if (field == insertBefore) {
				return;
			}
			// remove first, then insert:
			children.remove(field);
			int thisIndex = children.indexOf(insertBefore);
			children.add(thisIndex, field);
			field.moveAbove(insertBefore);
			refreshAll();
		}
		catch (Exception ex) {
			Logger.error(ex);
		}
		finally {
			insertBefore = null;
			hoverTarget = null;
			selectedField = null;
			dragHistory.clear();
			redraw();
			update();
		}
	}

	/**
	 * Returns true when the stack is empty or the given entry is on top (popping it); otherwise it
	 * drops the entry out of order and returns false.
	 */
	boolean popDragEntry(Object field) {
		if (dragHistory.isEmpty()) {
			return true;
		}
		if (dragHistory.get(dragHistory.size() - 1) == field) {
			dragHistory.remove(dragHistory.size() - 1);
			return true;
		}
		dragHistory.remove(field);
		return false;
	}

	/**
	 * Notify all children that the view must be updated
	 */
	public void refresh() {
		for (ProjectionItem child : (List<ProjectionItem>) children) {
			child.refresh();
		}
	}

	/**
	 * Check if this container represents an empty projection
	 */
	public boolean isEmpty() {
		for (ProjectionItem item : (List<ProjectionItem>) children) {
			if (item.isIncluded()) {
				if (!item.isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Clear all projections
	 */
	void clear() {
		// Removes every field but keeps the trailing placeholder.
		while (children.size() > 1) {
			ProjectionField pf = (ProjectionField) children.remove(0);
			pf.unregisterState();
			pf.dispose();
		}
		fireStateChanged();
	}

	/**
	 * Include or exclude all fields
	 * @param highlighted
	 */
	public void setAllHighlighted(boolean highlighted) {
		for (ProjectionItem item : (List<ProjectionItem>) children) {
			item.setIncluded(highlighted);
		}
	}

	/**
	 * Update the include button of the group containing this projection container to comply with
	 * the state of this projection items.
	 */
	public void updateRootState() {
		// Combines the include flags of all real fields; with no fields the root button stays
		// unchanged.
		TriState state = null;
		for (ProjectionItem item : (List<ProjectionItem>) children) {
			if (item instanceof ProjectionPlaceholder) {
				continue;
			}
			state = TriState.and(state,
					item.isIncluded() ? TriState.TRUE : TriState.FALSE);
		}
		if (state != null) {
			rootInclude.setState(state);
		}
	}

	/**
	 * Build a query fragment that suits the current projection
	 */
	public String toQueryString() {
		StringBuilder result = new StringBuilder();
		if (isEmpty()) {
			return "{}";
		}
		result.append("{ ");
		boolean first = true;
		for (ProjectionItem item : (List<ProjectionItem>) children) {
			if (item.isEmpty() || !item.isIncluded()) {
				continue;
			}
			if (first) {
				first = false;
			}
			else {
				result.append(", ");
			}
			result.append(item.serialize());
		}
		result.append(" }");
		return result.toString();
	}

	public Callbacks getCallbacks() {
		return callbacks;
	}

	public void setHoverTarget(ProjectionItem item) {
		hoverTarget = item;
	}

	public void setInsertBefore(ProjectionItem item) {
		insertBefore = item;
	}

	public ProjectionItem getInsertBefore() {
		return insertBefore;
	}

	public void pushDragEntry(Object o) {
		dragHistory.add(o);
	}

	public void clearDragStack() {
		dragHistory.clear();
	}

	public void setSelectedField(ProjectionField field) {
		this.selectedField = field;
	}

	/**
	 * Get the property name used to store the {@link ProjectionContainer} in the {@link ConditionGroup}'s state data
	 * @return "projection"
	 */
	public static String getSubordinateStateKey() {
		return "projection";
	}

	public final ProjectionContainerItem toState() {
		ProjectionContainerItem result = new ProjectionContainerItem();
		writeState(result);
		return result;
	}

	/**
	 * Only ProjectionField children are saved, in order; the placeholder is rebuilt by the
	 * constructor.
	 */
	private void writeState(ProjectionContainerItem state) {
		state.put("fields",
				((List<ProjectionItem>) children).stream()
						.filter((child) -> child instanceof ProjectionField)
						.map(ProjectionField.class::cast)
						.map((field) -> field.toStateMap(state))
						.collect(Collectors.toList()));
	}

	private void readState(ProjectionContainerItem state) {
		StateParams initParams = new StateParams(
				"parent", this,
				"container", this
		);
		((List<Map<String, Object>>) state.get("fields"))
				.forEach((field) -> {
					ProjectionField pf = ArchiveImportPage.restore(ProjectionField.class, field, initParams);
					children.add(children.size() - 1, pf);
				});
		// Restored widgets are created after the placeholder, so it is moved back below the last
		// field.
		if (children.size() > 1) {
			/*
			 * move add placeholder after last field
			 */
			ProjectionPlaceholder pp = (ProjectionPlaceholder) children.get(children.size() - 1);
			pp.moveBelow((Control) children.get(children.size() - 2));
		}
		refreshAll();
	}

	/**
	 * Obtain a {@link State} object that describes this {@link ProjectionContainer}
	 * @return a new {@link ProjectionContainerItem} object
	 */
	@Override
	public State getState() {
		return toState();
	}


	/**
	 * Offers the field names known now in every row.
	 */
	public void updateProposals() {
		refresh();
	}
}

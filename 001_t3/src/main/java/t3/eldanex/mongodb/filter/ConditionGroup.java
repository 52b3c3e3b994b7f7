/*
 * Builds and edits one node of a visual MongoDB filter tree in SWT: a group that joins its rows
 * and nested subgroups with one logical operator and renders them as a query string. Each group
 * keeps its children in `members`, whose last entry is always the add-row pane, so loops and
 * inserts work on everything before that entry. Edits, drag-and-drop moves, operator changes and
 * include toggles update widgets and `members` together, then call `refresh` or `refreshState` so
 * layout, include state and the shared `callbacks` are told. `toQueryString` walks the members
 * recursively, and `toState`/the restoring constructor save and rebuild the same tree through the
 * archive state mechanism.
 */
package t3.eldanex.mongodb.filter;

import static t3.utils.widgets.SwtHelper.isWidgetNullOrDisposed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.HighlightingDropTarget;
import t3.utils.Platform;
import t3.utils.TriState;
import app.utils.document.DocumentField;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TriStateCheckBox;
import t3.utils.widgets.WidgetFactory;

public final class ConditionGroup extends ProjectionNode implements ArchiveImportPage
{
	/**
	 * Shared by every group in one tree: subgroups receive the same instance, and it supplies
	 * field names and receives change, resize and drag notifications.
	 */
	Callbacks callbacks;

	/**
	 * Current logical operator; it picks the query syntax, whether the array row exists, and the
	 * name `getFieldName` reports.
	 */
	private GlueType glue;

	/**
	 * Holds one connector label plus one member widget per row, with labels and widgets kept
	 * adjacent in child order so the layout pairs them.
	 */
	Composite contentArea;

	/**
	 * Ordered children. Invariant: the add-row pane is the last element, so insertions go at
	 * `size() - 1` and query or save loops stop before it.
	 */
	List<ProjectionNode> members = new ArrayList<>();
	/**
	 * Node recorded by `setPrevious`; a drop on the content area uses it as the insertion point.
	 */
	ProjectionNode dropSource;
	/**
	 * Node the dragged one will be inserted before; also read by the paint listener to draw the
	 * blue insertion line.
	 */
	ProjectionNode dropTarget;

	/**
	 * Stack of pending drag tokens handled by `pushPending`, `popPending` and `clearPending`.
	 */
	List<Object> pendingStack = new ArrayList<Object>();
	/**
	 * Member outlined with a dotted rectangle by the content-area paint listener; reset to null
	 * after every drop.
	 */
	ProjectionNode highlighted;

	/**
	 * Trailing pane that always stays last in `members`; new rows are placed above its label.
	 */
	private EmptyGroupPane addButtonRow;
	final Composite headerArea;

	private final Label headerSpacer;

	Label moveIcon;
	private Composite arrayArea;
	private Label arrayLabel;
	private Combo arrayCombo;

	private ToolBar actionToolBar;

	Combo operatorCombo;

	private FieldAutoComplete arrayCompletion;

	private TriStateCheckBox includeToggle;

	private TriStateCheckBox rootInclude;

	/**
	 * Set while `notifyChanged` rewrites the array combo so its modify listener does not report a
	 * user change.
	 */
	private boolean updatingArray;

	private static final String STATE_TYPE = "GroupContainer";

	/**
	 * Tries to rebuild a group from archived state first, passing the construction arguments as
	 * named parameters; only when nothing is restored does it build a fresh group.
	 */
	public static ConditionGroup create(Composite parent, ConditionGroup parentGroup, GlueType glue, Callbacks callbacks,
			TriStateCheckBox rootBtnInclude)
	{
		StateParams stateParams =
				new StateParams("parent", parent, "container", parentGroup, "glue", glue, "callbacks", callbacks, "rootBtnInclude", rootBtnInclude);
		ConditionGroup conditionGroup = ArchiveImportPage.restore(ConditionGroup.class, stateParams);
		if(conditionGroup == null)
			conditionGroup = createNew(parent, parentGroup, glue, callbacks, rootBtnInclude);
		return conditionGroup;
	}

	/**
	 * Fresh groups get `initialize()` called after construction; the restoring constructor path
	 * does not go through here.
	 */
	private static ConditionGroup createNew(Composite parent, ConditionGroup parentGroup, GlueType glue, Callbacks callbacks,
			TriStateCheckBox rootBtnInclude)
	{
		ConditionGroup conditionGroup = new ConditionGroup(parent, parentGroup, glue, callbacks, rootBtnInclude);
		conditionGroup.initialize();
		return conditionGroup;
	}

	/**
	 * Order matters: `headerArea` and `contentArea` must exist before `addAddRow`, the drop
	 * targets and `updateColors`, which all read them.
	 */
	private ConditionGroup(Composite parent, ConditionGroup parentGroup, GlueType glue, Callbacks callbacks,
			TriStateCheckBox rootBtnInclude)
	{
		// Only subgroups get a border, because a null parent group marks the root.
		super(parent, parentGroup == null
				? 0
				: SWT.BORDER, parentGroup);

		this.glue = glue;

		this.callbacks = callbacks;
		rootInclude = rootBtnInclude;

		LayoutBuilder layoutBuilder = LayoutBuilder.builder();
		layoutBuilder.numColumns(2);
		layoutBuilder.makeColumnsEqual(false);
		layoutBuilder.margins(0, 0, 0, 0);
		layoutBuilder.spacing(5, 0);

		setLayout(layoutBuilder.build());

		headerArea = new GroupHeaderComposite(this);

		LayoutDataBuilder layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
		layoutDataBuilder.grab(true, false);
		layoutDataBuilder.span(2, 1);

		headerArea.setLayoutData(layoutDataBuilder.build());

		layoutBuilder = LayoutBuilder.builder();
		// Column count equals the header children created below: the root has operator combo,
		// spacer, Clear and Run (4); a subgroup adds move icon, toolbar and include toggle to
		// combo and spacer (5).
		layoutBuilder.numColumns(isRoot()
				? 4
				: 5);
		layoutBuilder.makeColumnsEqual(false);
		layoutBuilder.marginSize(0, 0);
		layoutBuilder.spacing(5, SWT.DEFAULT);
		layoutBuilder.margins(0, 5, 0, 0);
		headerArea.setLayout(layoutBuilder.build());

		// Dropping on the header moves the node to the top of this group
		DropTarget headerDrop = new DropTarget(headerArea, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_TARGET_MOVE);
		headerDrop.setTransfer(new Transfer[]
		{TextTransfer.getInstance()});
		// Dropping on the header aims at `members.get(0)`, so the dropped node is inserted before
		// the first row; an empty member list means nothing to aim at.
		headerDrop.addDropListener(new HeaderDropListener(this, node ->
		{
			if(members.isEmpty())
				return;

			dropTarget = members.get(0);

			dropOn((ProjectionNode) node);
		}));

		// Subgroups can be dragged by header, move icon and spacer; the root cannot, since it has
		// no parent to move within.
		if(!isRoot())
		{
			makeDraggable(headerArea);

			moveIcon = new Label(headerArea, SWT.NONE);
			moveIcon.setBackground(headerArea.getBackground());
			moveIcon.setImage(IconRegistry.getIcon(IconKey.Move));
			moveIcon.setToolTipText("Drag this icon to move this query group");

			layoutDataBuilder = LayoutDataBuilder.builder();
			layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
			layoutDataBuilder.indent(3, -1);
			moveIcon.setLayoutData(layoutDataBuilder.build());

			// The move icon's mouse listener is attached everywhere except Linux; dragging still
			// works there through `makeDraggable`.
			if(!Platform.isLinux())
				moveIcon.addMouseListener(new MoveIconListener(this));

			makeDraggable(moveIcon);
		}

		operatorCombo = (Combo) WidgetFactory.combo.createWidget(headerArea);
		layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
		operatorCombo.setLayoutData(layoutDataBuilder.build());

		// Items follow `GlueType.values()` order, and `index` tracks the position so the combo
		// starts on the current operator; `setOperatorAndRefresh` later matches items by the same
		// `toString()` text.
		int index = 0;

		for(GlueType operator : GlueType.values())
		{
			operatorCombo.add(operator.toString());

			if(operator == this.glue)
				operatorCombo.select(index);

			index++;
		}

		operatorCombo.addSelectionListener(new OperatorChangeListener(this));

		bindStateKey(operatorCombo, "logicalOps");

		headerSpacer = new Label(headerArea, SWT.NONE);
		layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.CENTER, SWT.CENTER);
		layoutDataBuilder.grab(true, false);
		headerSpacer.setLayoutData(layoutDataBuilder.build());

		// Only the root gets Clear and Run; both hand the shared `callbacks` to their listeners.
		if(isRoot())
		{
			Button button = new Button(headerArea, SWT.PUSH);
			button.setText("Clear");
			layoutDataBuilder = LayoutDataBuilder.builder();
			layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
			button.setLayoutData(layoutDataBuilder.build());
			button.addSelectionListener(new ClearButtonListener(this, callbacks));

			button = new Button(headerArea, SWT.PUSH);
			button.setText("Run");
			layoutDataBuilder = LayoutDataBuilder.builder();
			layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
			// The Run button gets no left indent on macOS and 5 pixels elsewhere.
			layoutDataBuilder.indent((Platform.isMac()
					? 0
					: 5), 0);
			button.setLayoutData(layoutDataBuilder.build());
			button.addSelectionListener(new GroupCallbackListener(this, callbacks));
		}
		else
		{
			makeDraggable(headerSpacer);

			actionToolBar = new ToolBar(headerArea, SWT.FLAT | SWT.RIGHT);
			actionToolBar.setBackground(headerArea.getBackground());
			layoutDataBuilder = LayoutDataBuilder.builder();
			layoutDataBuilder.alignment(SWT.END, SWT.CENTER);
			layoutDataBuilder.indent(5, -1);
			layoutDataBuilder.grab(false, false);
			actionToolBar.setLayoutData(layoutDataBuilder.build());

			ToolItem toolItem = new ToolItem(actionToolBar, SWT.PUSH);
			toolItem.setImage(IconRegistry.getIcon(IconKey.Delete));
			toolItem.addSelectionListener(new GroupRemoveListener(this));

			// Subgroups start included; the root relies on the checkbox passed in as
			// `rootBtnInclude` instead.
			includeToggle = new TriStateCheckBox(headerArea);
			layoutDataBuilder = LayoutDataBuilder.builder();
			layoutDataBuilder.grab(false, false);
			layoutDataBuilder.alignment(SWT.CENTER, SWT.CENTER);
			layoutDataBuilder.indent(5, 0);
			includeToggle.setLayoutData(layoutDataBuilder.build());
			includeToggle.setState(TriState.TRUE);
			includeToggle.setToolTipText("Include this group");
			// Toggling pushes the new state down to every member through `setHighlighted`, then
			// `refreshState` recomputes this group's and its ancestors' include state from the
			// members.
			includeToggle.setStateListener(state ->
			{
				setHighlighted(state != TriState.FALSE);
				refreshState();
			});
		}

		contentArea = new EditorRowComposite(this);
		contentArea.setBackground(getBackground());
		// Draws the vertical connector segments that bridge gaps between consecutive row labels.
		contentArea.addPaintListener(event -> paintConnectors(event.gc));

		// The add row is created before any other member, which establishes the invariant that it
		// is last.
		addAddRow();

		makeDraggable(contentArea);

		// Overlay painter for drag feedback: an insertion line above `dropTarget` while dragging,
		// and a dotted outline around `highlighted`.
		contentArea.addPaintListener(event ->
		{
			event.gc.setAntialias(SWT.ON);

			if(dropTarget != null && callbacks.isDragging())
			{
				Rectangle bounds = dropTarget.getBounds();

				Point topLeft = dropTarget.toDisplay(0, 0);
				Point topRight = dropTarget.toDisplay(bounds.width, 0);

				topLeft = contentArea.toControl(topLeft);
				topRight = contentArea.toControl(topRight);

				// Both points are taken from the target's display coordinates, converted into
				// content-area coordinates, then lifted 4 pixels so the line sits in the gap above
				// the target.
				topLeft.y -= 4;
				topRight.y -= 4;

				event.gc.setLineWidth(2);
				event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));

				event.gc.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y);
			}

			if(highlighted != null)
			{
				Rectangle bounds = highlighted.getBounds();

				Point topLeft = highlighted.toDisplay(0, 0);
				Point bottomRight = highlighted.toDisplay(bounds.width, bounds.height);

				topLeft = contentArea.toControl(topLeft);
				// The outline grows 3 pixels up and left but is clamped at 0 so it never starts
				// outside the content area.
				topLeft.x = Math.max(0, topLeft.x - 3);
				topLeft.y = Math.max(0, topLeft.y - 3);

				bottomRight = contentArea.toControl(bottomRight);

				event.gc.setLineWidth(1);
				event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));

				event.gc.setLineStyle(SWT.LINE_DOT);

				event.gc.drawRectangle(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
			}
		});

		// Dropping in the body inserts the node before whatever was recorded through
		// `setPrevious`.
		DropTarget dropTarget = new DropTarget(contentArea, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_TARGET_MOVE);
		dropTarget.setTransfer(new Transfer[]
		{TextTransfer.getInstance()});
		dropTarget.addDropListener(new GroupDropListener(this, node ->
		{
			this.dropTarget = this.dropSource;

			dropOn((ProjectionNode) node);
		}));

		updateColors();
	}

	/**
	 * Restoring path: the widget tree is built with AND first, then the saved operator is applied
	 * so the array row and element-match rows are set up exactly as a live operator change would.
	 */
	ConditionGroup(GroupContainer container, StateParams params)
	{
		this((Composite) params.get("parent"), (ConditionGroup) params.get("container"), GlueType.AND, (Callbacks) params.get("callbacks"),
				(TriStateCheckBox) params.get("rootBtnInclude"));

		applyOperator(container.getGlueType());
		restoreBaseState();
		restoreMembers(container);
	}

	/**
	 * Swaps the operator, adds or removes the array row, adjusts rows on entering or leaving
	 * element match, then relayouts and notifies.
	 */
	private void applyOperator(GlueType newValue)
	{
		GlueType oldValue = glue;
		glue = newValue;

		updateArrayRow();

		updateElemMatchState(oldValue, glue);

		refresh();
	}

	/**
	 * Runs only when element-match mode flips. Entering it, every row reachable without crossing a
	 * nested element-match group gets the array-element marker, and blank rows get the placeholder
	 * field text. Leaving it, the same walk removes the marker.
	 */
	private void updateElemMatchState(GlueType oldValue, GlueType newValue)
	{
		if(oldValue.isElemMatch() == newValue.isElemMatch())
			return;
		else if(!oldValue.isElemMatch() && newValue.isElemMatch())
		{
			// Breadth-first walk over the members; subgroups are expanded unless they are
			// element-match groups themselves, since those own their rows' mode.
			Deque<ProjectionNode> deque = new ArrayDeque<>();
			deque.addAll(members);

			while(!deque.isEmpty())
			{
				ProjectionNode projectionNode = deque.removeFirst();

				if(projectionNode instanceof ConditionFactory)
				{
					ConditionFactory conditionFactory = (ConditionFactory) projectionNode;

					if(conditionFactory.isEmpty())
						conditionFactory.setFieldText(ConditionFactory.ARRAY_ELEMENT);

					if(!conditionFactory.hasArrayElement())
						conditionFactory.addArrayElement();
				}
				else if(projectionNode instanceof ConditionGroup)
				{
					ConditionGroup conditionGroup = (ConditionGroup) projectionNode;

					if(!conditionGroup.isElemMatchOp())
						deque.addAll(conditionGroup.members);
				}
			}
		}
		else if(oldValue.isElemMatch() && !newValue.isElemMatch())
		{
			Deque<ProjectionNode> deque = new ArrayDeque<>();
			// Starting from this group works because `glue` was already changed, so this group is
			// no longer element-match and its members are queued.
			deque.add(this);

			while(!deque.isEmpty())
			{
				ProjectionNode projectionNode = deque.removeFirst();

				if(projectionNode instanceof ConditionFactory)
				{
					ConditionFactory conditionFactory = (ConditionFactory) projectionNode;

					// Leaving element-match mode clears the placeholder value a row holds.
					if(ConditionFactory.ARRAY_ELEMENT.equals(conditionFactory.getFieldText()))
						conditionFactory.setFieldText("");

					if(conditionFactory.hasArrayElement())
						conditionFactory.removeArrayElement();
				}
				else if(projectionNode instanceof ConditionGroup)
				{
					ConditionGroup conditionGroup = (ConditionGroup) projectionNode;

					if(!conditionGroup.isElemMatchOp())
						deque.addAll(conditionGroup.members);
				}
			}
		}
	}

	/**
	 * Counts this group itself, so an element-match group answers true for itself.
	 */
	public boolean hasElemMatchAncestor()
	{
		ConditionGroup group = this;

		while(group != null)
		{
			if(group.isElemMatchOp())
				return true;

			group = group.group;
		}

		return false;
	}

	private boolean isElemMatchOp()
	{
		return glue.isElemMatch();
	}

	public void setArrayField(String path)
	{
		arrayCombo.setText(path);
	}

	/**
	 * Creates the array row only when the operator is element match and no live array row exists,
	 * so repeated calls leave it untouched; switching away disposes it and nulls every related
	 * field.
	 */
	private void updateArrayRow()
	{
		if(glue.isElemMatch())
		{
			if(!isWidgetNullOrDisposed(arrayArea))
				return;

			arrayArea = new Composite(this, SWT.NONE);
			arrayArea.setBackground(getBackground());

			LayoutDataBuilder layoutDataBuilder = LayoutDataBuilder.builder();
			layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
			layoutDataBuilder.grab(true, false);
			layoutDataBuilder.span(2, 1);
			arrayArea.setLayoutData(layoutDataBuilder.build());

			LayoutBuilder layoutBuilder = LayoutBuilder.builder();
			layoutBuilder.numColumns(2);
			layoutBuilder.makeColumnsEqual(false);
			layoutBuilder.marginSize(0, 5);
			layoutBuilder.spacing(5, SWT.DEFAULT);
			layoutBuilder.margins(5, 5, 0, 0);
			arrayArea.setLayout(layoutBuilder.build());

			arrayLabel = new Label(arrayArea, SWT.NONE);
			arrayLabel.setBackground(getBackground());
			arrayLabel.setText("Array:");
			layoutDataBuilder = LayoutDataBuilder.builder();
			layoutDataBuilder.alignment(SWT.LEFT, SWT.CENTER);
			layoutDataBuilder.grab(false, false);
			arrayLabel.setLayoutData(layoutDataBuilder.build());

			arrayCombo = (Combo) WidgetFactory.readOnlyCombo.createWidget(arrayArea);

			layoutDataBuilder = LayoutDataBuilder.builder();
			layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
			layoutDataBuilder.grab(true, false);
			arrayCombo.setLayoutData(layoutDataBuilder.build());

			arrayCombo.addModifyListener(event ->
			{
				if(updatingArray)
					return;

				callbacks.onChanged();
			});

			// Change reports from this combo are now on; `notifyChanged` flips the flag around its
			// own edits.
			updatingArray = false;
			arrayCombo.addKeyListener(new KeyEnterListener(this));
			arrayCombo.setItems(callbacks.getFieldNames());
			arrayCompletion = new FieldAutoComplete(arrayCombo, callbacks.getFieldNames());

			DropTarget dropTarget = new DropTarget(arrayCombo, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_TARGET_MOVE);
			dropTarget.setTransfer(new Transfer[]
			{TextTransfer.getInstance()});
			// Drops a list of document fields; only the first field's path is used, and an empty
			// list changes nothing.
			dropTarget.addDropListener(new HighlightingDropTarget(arrayCombo, fields ->
			{
				if(((List) fields).isEmpty())
					return;

				arrayCombo.setText(((DocumentField) ((List) fields).get(0)).getPath());
			}));

			bindStateKey(arrayCombo, "arrayField");

			SwtHelper.asyncExecIfAlive(arrayCombo, () -> arrayCombo.setFocus());

			// Moves the array row before the header so it shows at the top of the group.
			arrayArea.moveAbove(headerArea);

			refresh();
		}
		else if(arrayArea != null)
		{
			arrayArea.dispose();
			arrayArea = null;
			arrayCompletion = null;
			arrayLabel = null;
			arrayCombo = null;
			refresh();
		}
	}

	/**
	 * Moves `source` in front of `dropTarget`. It refuses null input, a drop on itself or its
	 * target, a drop of this group, a drop into its own descendant, and a node without a connector
	 * label. State and redraw are reset in `finally` even when an exception is logged.
	 */
	public void dropOn(ProjectionNode source)
	{
		try
		{
			if(source == null || dropTarget == null)
				return;

			if(source == dropTarget)
				return;

			if(source == this)
				return;

			// Prevents a group from being dropped into its own subtree, which would make it its
			// own ancestor.
			if(source.containsNode(this))
				return;

			Label label = source.getLabel();

			if(label == null)
				return;

			// Cross-group move: the old label is disposed and a new connector label made here, the
			// node is reparented into this content area, and the old group is cleaned up, relaid
			// out and redrawn.
			if(source.getGroup() != this)
			{
				label.dispose();

				ConditionGroup oldGroup = source.getGroup();
				oldGroup.members.remove(source);

				Label newLabel = new Label(contentArea, SWT.NONE);

				LayoutDataBuilder layoutDataBuilder = LayoutDataBuilder.builder();
				layoutDataBuilder.alignment(SWT.FILL, SWT.FILL);
				layoutDataBuilder.hint(20, SWT.DEFAULT);
				newLabel.setLayoutData(layoutDataBuilder.build());

				newLabel.addPaintListener(event -> ConditionGroup.this.paintConnector(event.gc, newLabel, source));

				label = newLabel;

				source.setLabel(newLabel);
				source.setParent(contentArea);
				source.group = this;
				members.add(source);
				source.updateColors();

				updateColors();

				// The old group's outline could point at the departed node, so it is cleared.
				oldGroup.highlighted = null;

				oldGroup.updateInclude();
				oldGroup.layout(true, true);

				oldGroup.redrawAll();
			}

			// Reorder: remove first, then find the target index, so the index is correct whether
			// or not `source` stood before the target.
			members.remove(source);
			int idx = members.indexOf(dropTarget);
			members.add(idx, source);

			// Widget order must mirror list order: label goes before the target's label, node
			// right after its own label.
			label.moveAbove(dropTarget.getLabel());
			source.moveBelow(label);

			refresh();
		}
		catch(Exception ex)
		{
			Logger.error(ex);
		}
		finally
		{
			highlighted = null;
			dropTarget = null;
			dropSource = null;

			redrawAll();
		}
	}

	public boolean isRoot()
	{
		return group == null;
	}

	public void redrawAll()
	{
		headerArea.redraw();
		contentArea.redraw();
	}

	/**
	 * Collects the field names of members not excluded; a repeat means the root cannot use the
	 * flat comma-joined AND form. Subgroups report their operator name, so two included subgroups
	 * with the same operator also count as a duplicate.
	 */
	private boolean hasDuplicateFields()
	{
		Set<String> fields = new HashSet<>();

		for(ProjectionNode member : members)
		{
			String fieldName = member.getFieldName();

			if(fieldName != null && member.getAcceptance() != TriState.FALSE)
			{
				if(fields.contains(fieldName))
					return true;
				else
					fields.add(fieldName);
			}
		}

		return false;
	}

	/**
	 * The root uses the checkbox handed to it; subgroups use their own toggle. If neither exists
	 * the result is null.
	 */
	private TriStateCheckBox getIncludeControl()
	{
		return rootInclude != null
				? rootInclude
				: includeToggle;
	}

	/**
	 * Inserts a copy of `previous` right after it: same field text, operator text and value, with
	 * the field list filled from the callbacks.
	 */
	public void addRuleAfter(ConditionFactory previous)
	{
		Label label = new Label(contentArea, SWT.NONE);

		LayoutDataBuilder layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.FILL);
		layoutDataBuilder.hint(20, SWT.DEFAULT);
		label.setLayoutData(layoutDataBuilder.build());

		ConditionFactory conditionFactory = ConditionFactory.create(contentArea, this);

		layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
		layoutDataBuilder.grab(true, false);
		conditionFactory.setLayoutData(layoutDataBuilder.build());

		conditionFactory.setLabel(label);
		DocumentField previousValue = previous.getValueField();
		// A value is copied only when `previous` has one; the new condition then carries
		// `previous`'s field text with the old value's type and value.
		conditionFactory.setCondition(new Condition(previousValue == null ? null
				: new DocumentField(previous.getFieldText(), previousValue.getFieldType(), previousValue.getValue()), ConditionType.EQUALS));
		conditionFactory.setFieldText(previous.getFieldText());
		conditionFactory.setOperatorText(previous.getOperatorText());

		for(String name : callbacks.getFieldNames())
			conditionFactory.addFieldItem(name);

		conditionFactory.onOperatorChanged();

		int idx = 0;

		// Finds `previous` and steps one past it. Example: members [r0, r1, add] and previous r1
		// give idx 2, so the list becomes [r0, r1, new, add]. If `previous` is absent, idx ends at
		// the size and is clamped below.
		for(; idx < members.size(); idx++)
		{
			ProjectionNode before = members.get(idx);

			if(before == previous)
			{
				idx++;
				break;
			}
		}

		// Never insert behind the trailing add row
		if(idx >= members.size())
			idx = members.size() - 1;

		// Pairs the new label with the row it precedes so `paintConnector` knows which node it
		// belongs to.
		members.add(idx, conditionFactory);
		label.addPaintListener(event -> ConditionGroup.this.paintConnector(event.gc, label, conditionFactory));

		// Widget order: new label right after `previous`, then the new row after the label.
		label.moveBelow(previous);

		label.setBackground(getBackground());
		conditionFactory.moveBelow(label);

		SwtHelper.asyncExecIfAlive(conditionFactory, () -> conditionFactory.focusField());

		refresh();
	}

	public void addEmptyRow()
	{
		addRowFor(null);
	}

	/**
	 * Appends a row for `field`, or a blank one for null, then relayouts and reports the change
	 * and resize.
	 */
	protected void addRowFor(DocumentField field)
	{
		addRule(new Condition(field, ConditionType.EQUALS));

		layout(true, true);

		updateInclude();
		callbacks.onChanged();
		callbacks.onResized();
	}

	/**
	 * Creates a row for `condition`, fills its field list, places it before the add row and
	 * focuses its field once the UI thread is free.
	 */
	public ConditionFactory addRule(Condition condition)
	{
		Label label = new Label(contentArea, SWT.NONE);
		ConditionFactory conditionFactory = ConditionFactory.create(contentArea, this, condition);

		for(String fieldName : callbacks.getFieldNames())
			conditionFactory.addFieldItem(fieldName);

		attachRow(label, conditionFactory);

		SwtHelper.asyncExecIfAlive(conditionFactory, () ->
		{
			if(condition == null)
				conditionFactory.focusField();
			else
				conditionFactory.focusField();
		});

		refresh();

		return conditionFactory;
	}

	public void addTextSearch(Condition condition, String language, boolean caseSensitive, boolean diacriticSensitive)
	{
		ConditionFactory conditionFactory = addRule(condition);

		if(conditionFactory.editor instanceof TextSearchEditor)
			((TextSearchEditor) conditionFactory.editor).setOptions(language, caseSensitive, diacriticSensitive);
	}

	/**
	 * Shared by new and restored rows: the label and row go before the add row both in `members`
	 * and in widget order, keeping the add row last.
	 */
	private void attachRow(Label label, ConditionFactory conditionFactory)
	{
		LayoutDataBuilder layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.FILL);
		layoutDataBuilder.hint(20, SWT.DEFAULT);
		label.setLayoutData(layoutDataBuilder.build());

		layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
		layoutDataBuilder.grab(true, false);
		conditionFactory.setLayoutData(layoutDataBuilder.build());

		conditionFactory.setLabel(label);
		// The add row always stays the last member
		members.add(members.size() - 1, conditionFactory);

		label.addPaintListener(event -> ConditionGroup.this.paintConnector(event.gc, label, conditionFactory));
		// Label goes before the add row's label, and the row directly after the new label, so each
		// pair stays adjacent.
		label.moveAbove(addButtonRow.getLabel());

		label.setBackground(getBackground());

		conditionFactory.moveBelow(label);
	}

	/**
	 * Relayout, announce the size change, then recompute include state, which also announces a
	 * content change.
	 */
	public void refresh()
	{
		layout(true, true);
		callbacks.onResized();
		refreshState();
	}

	/**
	 * Recomputes include state up the parent chain, notifies the callbacks, and relayouts.
	 */
	public void refreshState()
	{
		updateInclude();
		callbacks.onChanged();
		layout(true, true);
	}

	/**
	 * Called once from the constructor, while `members` is still empty, so the pane becomes its
	 * only and last entry.
	 */
	private void addAddRow()
	{
		Label label = new Label(contentArea, SWT.NONE);

		LayoutDataBuilder layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.FILL);
		layoutDataBuilder.hint(20, SWT.DEFAULT);
		label.setLayoutData(layoutDataBuilder.build());

		addButtonRow = new EmptyGroupPane(contentArea, this);
		layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
		layoutDataBuilder.grab(true, false);
		addButtonRow.setLayoutData(layoutDataBuilder.build());

		addButtonRow.setLabel(label);
		members.add(addButtonRow);

		label.addPaintListener(event -> ConditionGroup.this.paintConnector(event.gc, label, addButtonRow));
	}

	/**
	 * Draws the elbow in one row's label: a vertical line down the middle and a horizontal line
	 * from the middle to the right edge at half height. Example: a 20x30 label gives
	 * (10,0)-(10,30) and (10,15)-(20,15); for the last member the vertical stops at 16, ending the
	 * tree branch.
	 */
	private void paintConnector(GC gc, Label label, ProjectionNode user)
	{
		if(user == null)
			return;

		if(members.size() < 1)
			return;

		// The last member is the add row whenever the invariant holds.
		boolean last = user == members.get(members.size() - 1);

		Rectangle bounds = label.getBounds();

		gc.setAntialias(SWT.ON);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.setBackground(getBackground());
		gc.setLineWidth(2);
		gc.drawLine(bounds.width / 2, 0, bounds.width / 2, last
				? bounds.height / 2 + 1
				: bounds.height);
		gc.drawLine(bounds.width / 2, bounds.height / 2, bounds.width, bounds.height / 2);
	}

	/**
	 * Every member passed here must implement `ArchiveImportPage`, since its state is unregistered
	 * before the node is removed, unlabeled and disposed.
	 */
	public void removeMember(ProjectionNode node)
	{
		((ArchiveImportPage) node).unregisterState();
		members.remove(node);
		node.clearLabel();
		node.dispose();
	}

	/**
	 * The new subgroup shares this group's callbacks and gets no root include checkbox, so it uses
	 * its own toggle.
	 */
	public ConditionGroup addSubgroup(GlueType glue)
	{
		Label label = new Label(contentArea, SWT.NONE);

		ConditionGroup conditionGroup = createNew(contentArea, this, glue, callbacks, null);

		ConditionGroup group = attachGroup(label, conditionGroup);
		refresh();
		return group;
	}

	/**
	 * Same placement rules as `attachRow`, then creates the subgroup's array row if its operator
	 * needs one and reports the change.
	 */
	private ConditionGroup attachGroup(Label label, ConditionGroup conditionFactory)
	{
		LayoutDataBuilder layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.FILL);
		layoutDataBuilder.hint(20, SWT.DEFAULT);
		label.setLayoutData(layoutDataBuilder.build());

		layoutDataBuilder = LayoutDataBuilder.builder();
		layoutDataBuilder.alignment(SWT.FILL, SWT.CENTER);
		layoutDataBuilder.grab(true, false);
		conditionFactory.setLayoutData(layoutDataBuilder.build());

		conditionFactory.setLabel(label);
		members.add(members.size() - 1, conditionFactory);

		label.addPaintListener(event -> ConditionGroup.this.paintConnector(event.gc, label, conditionFactory));
		label.moveAbove(addButtonRow.getLabel());

		label.setBackground(getBackground());

		conditionFactory.moveBelow(label);
		conditionFactory.updateArrayRow();

		layout(true, true);

		callbacks.onChanged();
		callbacks.onResized();

		return conditionFactory;
	}

	/**
	 * Paints on the content area itself: a stub from y 16 up to the top at the first label's
	 * centre, then for each later member a segment spanning from the previous label's bottom to
	 * the next label's top. Labels are children of the content area, so their bounds share its
	 * coordinates.
	 */
	void paintConnectors(GC gc)
	{
		ProjectionNode previous = null;

		gc.setAntialias(SWT.ON);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.setBackground(getBackground());
		gc.setLineWidth(2);

		for(ProjectionNode user : members)
		{
			if(previous == null)
			{
				previous = user;

				Label label = previous.getLabel();
				if(label == null)
					continue;

				Rectangle bounds = label.getBounds();

				gc.drawLine(bounds.width / 2, 16, bounds.width / 2, 0);

				continue;
			}

			Label previousLabel = previous.getLabel();
			Label userLabel = user.getLabel();

			if(previousLabel == null || userLabel == null)
				continue;

			Rectangle previousBounds = previousLabel.getBounds();
			Rectangle userBounds = userLabel.getBounds();

			gc.drawLine(previousBounds.width / 2, previousBounds.y + previousBounds.height, previousBounds.width / 2, userBounds.y);

			previous = user;
		}
	}

	/**
	 * Every drag from the given control carries this group as its payload and allows only move.
	 */
	private void makeDraggable(Control control)
	{
		DragSource dragSource = new DragSource(control, DND.DROP_MOVE);
		dragSource.setTransfer(new Transfer[]
		{TextTransfer.getInstance()});
		dragSource.addDragListener(new GroupDragSourceListener(this, () -> this));
	}

	/**
	 * Returns true when the stack is empty or `pending` is on top, popping it in the latter case.
	 * If it lies deeper, it is removed from the middle and false is returned.
	 */
	boolean popPending(Object pending)
	{
		if(pendingStack.isEmpty())
			return true;

		if(pendingStack.get(pendingStack.size() - 1) == pending)
		{
			pendingStack.remove(pendingStack.size() - 1);

			return true;
		}

		pendingStack.remove(pending);

		return false;
	}

	/**
	 * Removes the first member until only the add row is left, then resets the operator to AND and
	 * selects the first combo entry.
	 */
	void clear()
	{
		while(members.size() > 1)
			removeMember(members.get(0));

		applyOperator(GlueType.AND);

		if(!isWidgetNullOrDisposed(operatorCombo))
			operatorCombo.select(0);
	}

	/**
	 * Like `applyOperator`, but also syncs the combo by matching item text, and does no relayout
	 * or notification.
	 */
	public void setOperatorAndRefresh(GlueType operator)
	{
		GlueType oldValue = this.glue;

		this.glue = operator;

		updateArrayRow();

		updateElemMatchState(oldValue, this.glue);

		// Without a live combo there is nothing to sync; the operator change above already took
		// effect.
		if(isWidgetNullOrDisposed(operatorCombo))
			return;

		String[] items = operatorCombo.getItems();

		for(int idx = 0; idx < items.length; idx++)
		{
			if(this.glue.toString().equals(items[idx]))
			{
				operatorCombo.select(idx);
				break;
			}
		}
	}

	/**
	 * Counts ancestors: 0 for the root, 1 for a direct subgroup.
	 */
	private int depth()
	{
		ConditionGroup current = group;
		int depth = 0;

		while(current != null)
		{
			depth++;
			current = current.group;
		}

		return depth;
	}

	/**
	 * Cycles through 10, 20, 30, 40 by depth: depth 1 gives 10, depth 5 wraps to 10. Positive in
	 * light themes, so colours darken; negative in dark themes, so they lighten.
	 */
	private int shadeStep()
	{
		int adj = 0;

		if(ThemeManager.instance.isDarkTheme())
			adj = -(((depth() - 1) % 4) + 1) * 10;
		else
			adj = (((depth() - 1) % 4) + 1) * 10;

		return adj;
	}

	/**
	 * Subtracts the step from each channel and clamps at the range edge it moves toward. Example
	 * in a light theme at depth 2: white 255 becomes 235 per channel.
	 */
	private Color shadeColor(Color source)
	{
		int adj = shadeStep();

		int red = source.getRed() - adj;
		int green = source.getGreen() - adj;
		int blue = source.getBlue() - adj;

		// A positive step can only push channels down, so only the lower bound needs clamping; a
		// negative step can only push them up.
		if(adj > 0)
			return ColorUtils.fromRgb(Math.max(red, 0), Math.max(green, 0), Math.max(blue, 0));
		else
			return ColorUtils.fromRgb(Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
	}

	/**
	 * The root uses the theme or white background as is; subgroups shade it by depth so nesting is
	 * visible, and every member follows.
	 */
	@Override
	protected void updateColors()
	{
		Color color = ThemeManager.instance.isCustomTheme()
				? Theme.pn("primary-background")
				: getDisplay().getSystemColor(SWT.COLOR_WHITE);

		if(isRoot())
			setBackground(color);
		else
			setBackground(shadeColor(color));

		// The header takes the parent's colour, so a subgroup's header blends with the enclosing
		// group rather than with its own shaded body.
		headerArea.setBackground(headerArea.getParent().getBackground());

		if(moveIcon != null)
			moveIcon.setBackground(headerArea.getBackground());

		if(actionToolBar != null)
			actionToolBar.setBackground(headerArea.getBackground());

		if(!isWidgetNullOrDisposed(arrayArea))
			arrayArea.setBackground(getBackground());

		if(!isWidgetNullOrDisposed(arrayLabel))
			arrayLabel.setBackground(getBackground());

		if(!isWidgetNullOrDisposed(includeToggle))
			includeToggle.setBackground(getBackground());

		headerSpacer.setBackground(headerArea.getBackground());
		contentArea.setBackground(getBackground());

		for(ProjectionNode node : members)
		{
			node.setLabelBackground(getBackground());
			node.updateColors();
		}
	}

	/**
	 * Refreshes the array combo's items and autocompletion from the current field names, keeping
	 * the typed text, then passes the notification to every member.
	 */
	@Override
	public void notifyChanged()
	{
		if(!isWidgetNullOrDisposed(arrayCombo))
		{
			// Suppresses the combo's modify listener, since `setItems` and `setText` fire it
			// without a user edit; `finally` restores the flag even if rebuilding fails.
			updatingArray = true;

			try
			{
				String fieldName = arrayCombo.getText();
				arrayCombo.setItems(callbacks.getFieldNames());
				arrayCombo.setText(fieldName);

				// Autocompletion is rebuilt only if one was already attached, so the new proposals
				// replace the stale list.
				if(arrayCompletion != null)
				{
					arrayCompletion.dispose();
					arrayCompletion = new FieldAutoComplete(arrayCombo, callbacks.getFieldNames());
				}
			}
			finally
			{
				updatingArray = false;
			}
		}

		for(ProjectionNode node : members)
			node.notifyChanged();
	}

	/**
	 * The root counts as empty when only the add row is left; a subgroup never reports empty, so
	 * its operator is emitted even with no rows.
	 */
	@Override
	public boolean isEmpty()
	{
		if(isRoot())
			return members.size() <= 1;

		return false;
	}

	@Override
	void onDetach()
	{
		for(ProjectionNode node : members)
			node.onDetach();
	}

	@Override
	ConditionGroup findAncestorGroup()
	{
		if(isRoot())
			return this;

		return super.findAncestorGroup();
	}

	@Override
	public TriState getAcceptance()
	{
		// With no usable checkbox the group counts as excluded.
		TriStateCheckBox acceptCheckBox = getIncludeControl();

		if(isWidgetNullOrDisposed(acceptCheckBox))
			return TriState.FALSE;

		return acceptCheckBox.getState();
	}

	/**
	 * Sets the include checkbox to TRUE or FALSE, updates enabled state, and cascades to every
	 * member.
	 */
	@Override
	public void setHighlighted(boolean included)
	{
		TriStateCheckBox acceptCheckBox = getIncludeControl();

		if(!isWidgetNullOrDisposed(acceptCheckBox))
		{
			acceptCheckBox.setState(included
					? TriState.TRUE
					: TriState.FALSE);

			updateEnabled();
		}

		for(ProjectionNode node : members)
			node.setHighlighted(included);
	}

	/**
	 * Folds the members' states with `TriState.and`, starting from null and skipping the add row.
	 * With no real members the fold stays null and the checkbox is left alone. The parent is then
	 * recomputed too, so changes bubble up to the root.
	 */
	public void updateInclude()
	{
		TriState acceptState = null;

		for(ProjectionNode node : members)
		{
			if(node instanceof EmptyGroupPane)
				continue;

			TriState nodeAccept = node.getAcceptance();
			acceptState = TriState.and(nodeAccept, acceptState);
		}

		TriStateCheckBox acceptCheckBox = getIncludeControl();
		if(acceptState != null && !isWidgetNullOrDisposed(acceptCheckBox))
		{
			acceptCheckBox.setState(acceptState);

			updateEnabled();
		}

		if(!isWidgetNullOrDisposed(group))
			group.updateInclude();
	}

	/**
	 * Disables the operator and array combos while the group is excluded.
	 */
	private void updateEnabled()
	{
		boolean result = getAcceptance() != TriState.FALSE;

		if(!isWidgetNullOrDisposed(arrayCombo))
			arrayCombo.setEnabled(result);

		if(!isWidgetNullOrDisposed(operatorCombo))
			operatorCombo.setEnabled(result);
	}

	/**
	 * Renders members before the add row, skipping empty and excluded ones. The root wraps
	 * everything in braces; subgroups emit bare content that their parent wraps.
	 */
	@Override
	public String toQueryString()
	{
		if(isDisposed())
			return "";

		if(isEmpty())
			return "{}";

		// An excluded subgroup yields an empty string; an excluded root still yields a valid empty
		// filter.
		if(getAcceptance() == TriState.FALSE)
			return isRoot()
					? "{}"
					: "";

		StringBuilder builder = new StringBuilder();

		if(isRoot())
			builder.append("{ ");

		if(glue == GlueType.AND)
		{
			boolean started = true;

			// The flat form only applies at the root with no duplicate names. Example: rows `a`
			// and `b` give `{ a, b }` in their rendered form, while two included `a` rows give `{
			// $and: [ { a }, { a } ] }`.
			if(isRoot() && !hasDuplicateFields())
			{
				for(int idx = 0; idx < members.size() - 1; idx++)
				{
					if(members.get(idx).isEmpty())
						continue;

					if(members.get(idx).getAcceptance() == TriState.FALSE)
						continue;

					if(!started)
						builder.append(", ");

					builder.append(members.get(idx).toQueryString());

					started = false;
				}
			}
			else
			{
				// Each member is wrapped in its own braces because subgroup and row strings are
				// bare key-value text.
				builder.append("$and: [ ");

				for(int idx = 0; idx < members.size() - 1; idx++)
				{
					if(members.get(idx).isEmpty())
						continue;

					if(members.get(idx).getAcceptance() == TriState.FALSE)
						continue;

					if(!started)
						builder.append(", ");

					builder.append("{ ");
					builder.append(members.get(idx).toQueryString());
					builder.append(" }");

					started = false;
				}

				builder.append(" ]");
			}
		}
		else if(glue == GlueType.OR)
		{
			boolean started = true;

			builder.append("$or: [ ");

			for(int idx = 0; idx < members.size() - 1; idx++)
			{
				if(members.get(idx).isEmpty())
					continue;

				if(members.get(idx).getAcceptance() == TriState.FALSE)
					continue;

				if(!started)
					builder.append(", ");

				builder.append("{ ");
				builder.append(members.get(idx).toQueryString());
				builder.append(" }");

				started = false;
			}

			builder.append(" ]");
		}
		else if(glue == GlueType.NOR)
		{
			boolean started = true;

			builder.append("$nor: [ ");

			for(int idx = 0; idx < members.size() - 1; idx++)
			{
				if(members.get(idx).isEmpty())
					continue;

				if(members.get(idx).getAcceptance() == TriState.FALSE)
					continue;

				if(!started)
					builder.append(", ");

				builder.append("{ ");
				builder.append(members.get(idx).toQueryString());
				builder.append(" }");

				started = false;
			}

			builder.append(" ]");
		}
		else if(glue == GlueType.ELEM_MATCH)
		{
			boolean started = true;

			// Element-match members are joined flat inside one object under the quoted array path,
			// as in `"path": { $elemMatch: { a, b } }`.
			builder.append(QueryBuilder.quoteValue(arrayCombo.getText()));
			builder.append(": { $elemMatch: {");

			for(int idx = 0; idx < members.size() - 1; idx++)
			{
				if(members.get(idx).isEmpty())
					continue;

				if(members.get(idx).getAcceptance() == TriState.FALSE)
					continue;

				if(!started)
					builder.append(", ");

				builder.append(members.get(idx).toQueryString());

				started = false;
			}

			builder.append(" } }");
		}
		else if(glue == GlueType.NOT_ELEM_MATCH)
		{
			boolean started = true;

			builder.append(QueryBuilder.quoteValue(arrayCombo.getText()));
			// Same as element match, wrapped in `$not`, which adds a closing brace.
			builder.append(": { $not: { $elemMatch: {");

			for(int idx = 0; idx < members.size() - 1; idx++)
			{
				if(members.get(idx).isEmpty())
					continue;

				if(members.get(idx).getAcceptance() == TriState.FALSE)
					continue;

				if(!started)
					builder.append(", ");

				builder.append(members.get(idx).toQueryString());

				started = false;
			}

			builder.append(" } } }");
		}

		if(isRoot())
			builder.append(" }");

		return builder.toString();
	}

	/**
	 * Reports the operator's internal name, which the parent's duplicate check compares like a
	 * field name.
	 */
	@Override
	public String getFieldName()
	{
		if(glue != null)
			return glue.getInternalName();
		else
			return null;
	}

	public Callbacks getCallbacks()
	{
		return callbacks;
	}

	public void setPrevious(ProjectionNode node)
	{
		dropSource = node;
	}

	public ProjectionNode getDropTarget()
	{
		return dropTarget;
	}

	public void setDropTarget(ProjectionNode node)
	{
		dropTarget = node;
	}

	public void pushPending(Object pending)
	{
		pendingStack.add(pending);
	}

	public void clearPending()
	{
		pendingStack.clear();
	}

	public void setHighlighted(ProjectionNode node)
	{
		highlighted = node;
	}

	public static String getSubordinateStateKey()
	{
		return "query";
	}

	/**
	 * Captures operator, members and base state in one container that the restoring constructor
	 * reads back.
	 */
	public final GroupContainer toState()
	{
		GroupContainer container = new GroupContainer();

		saveGlue(container);
		saveMembers(container);
		writeState(container);

		return container;
	}

	private void saveGlue(GroupContainer state)
	{
		state.put("glue", glue.getInternalName());
	}

	private void saveMembers(GroupContainer state)
	{
		List<Map<String, Object>> list = new ArrayList<>();

		for(ProjectionNode member : members)
		{
			// The add row is neither a row nor a group, so it is never saved; restoring recreates
			// it through the constructor.
			if(member instanceof ConditionFactory conditionFactory)
				list.add(conditionFactory.toStateMap(state));
			else if(member instanceof ConditionGroup conditionGroup)
				list.add(conditionGroup.toStateMap(state));
		}

		state.put("members", list);
	}

	/**
	 * Each saved member is rebuilt inside this content area with this group as parent, then
	 * attached in saved order before the add row.
	 */
	private void restoreMembers(GroupContainer container)
	{
		StateParams stateParams =
				new StateParams("parent", contentArea, "container", this, "glue", GlueType.AND, "callbacks", callbacks, "rootBtnInclude", null);

		List<Map<String, Object>> list = (List<Map<String, Object>>) container.get("members");

		list.forEach(map ->
		{
			Label label = new Label(contentArea, SWT.NONE);
			// Restored subgroups get a null root checkbox and start as AND; their own restoring
			// constructor then applies their saved operator.
			ArchiveImportPage instance = ArchiveImportPage.restore(ArchiveImportPage.class, map, stateParams);

			if(instance instanceof ConditionFactory conditionFactory)
				attachRow(label, conditionFactory);
			else if(instance instanceof ConditionGroup conditionGroup)
				attachGroup(label, conditionGroup);
		});

		refresh();
	}

	@Override
	public State getState()
	{
		return toState();
	}

	/**
	 * Offers the field names known now in every row of this group and its subgroups.
	 */
	public void updateProposals()
	{
		notifyChanged();
	}
}

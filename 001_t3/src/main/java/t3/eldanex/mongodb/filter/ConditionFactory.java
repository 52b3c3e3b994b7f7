/*
 * Builds and drives one field rule of a MongoDB query filter tree as an SWT composite: a move
 * icon, a field combo, an operator combo and a clone/delete tool bar on the first row, with a
 * value editor and an include checkbox on a second row. Picking an operator goes through
 * onOperatorChanged and createEditor, which replace the value editor while carrying over the old
 * value, and each change is reported through the parent group's callbacks. toQueryString turns the
 * current widgets into a query text fragment, while the static fromFilter maps a parsed filter
 * value back into a Condition that the constructors or setCondition can display. The conditionType
 * field is the shared state most methods branch on, so it must be set before createEditor runs.
 * saveState and the state constructor carry the bound widget values to and from an archive.
 */
package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.events.SelectionListener;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.TriState;
import t3.utils.DocumentRenderer;
import t3.utils.FlagCodec;
import t3.utils.Platform;
import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.json.writer.JsonSerializer;
import t3.utils.bson2.json.settings.JsonSettings;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ArchiveMessage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.json.JsEscaper;

/**
 * A widget for entering a single field condition of a MongoDB query.
 *
 */
public final class ConditionFactory extends ProjectionNode implements ArchiveMessage {
  
  /** Field combo item denoting the array element itself. */
  final static String ARRAY_ELEMENT = "<Array Element>";

  /** Field selection combo. */
  protected Combo fieldCombo;
  
  /** Value editor. */
  protected EditorBase editor;
  
  /** Operator combo box. */
  private Combo operatorCombo;
  
  /** Container for value editor so we can add the include checkbox. */
  Composite editorHost;
  
  /** Checkbox for enabling or disabling this criteria. */
  private Button includeButton;

  /** Used to render document field values in query strings. */
  private DocumentRenderer renderer = new DocumentFactory();
  
  /** Current condition type. */
  private ConditionType conditionType = ConditionType.EQUALS;
  
  /** Icon used to move this node in the condition tree. */
  Label moveIcon;
  
  /** Tool bar for actions such as deleting a criteria. */
  private ToolBar actionBar;

  /**
   * Completion helper for the field combo; notifyChanged disposes it and builds a new one whenever
   * the field name list changes.
   */
  private FieldAutoComplete autoComplete;
  
  /** Are we in the process of updating item list in field combo box? */
  private boolean updatingItems;

  private static final String stateType = "FieldRule";
  
  /**
   * Creates a new ConditionFactory instance.
   *
   * @param parent Parent composite.
   * @param parentGroup The parent condition group.
   * @return The new condition factory.
   */
  public static ConditionFactory create(Composite parent, ConditionGroup parentGroup) {
    // A rule created without a field gets an empty-named string field, so it starts as an EQUALS
    // rule with an empty text value.
    DocumentField field = new DocumentField("", FieldType.STRING);
    return create(parent, parentGroup, field);
  }
  
  /**
   * Creates a new ConditionFactory instance.
   *
   * @param parent Parent composite.
   * @param parentGroup The parent condition group.
   * @param field The field for which to create the condition.
   * @return The new condition factory.
   */
  public static ConditionFactory create(Composite parent, ConditionGroup parentGroup, DocumentField field) {
    // The factory methods call initialize after the constructor has built every widget; code that
    // uses the constructors directly does not get that call.
    ConditionFactory factory = new ConditionFactory(parent, parentGroup, field);
    factory.initialize();
    return factory;
  }
  
  /**
   * Creates a new ConditionFactory instance.
   *
   * @param parent Parent composite.
   * @param parentGroup The parent condition group.
   * @param condition The condition to represent.
   * @return The new condition factory.
   */
  public static ConditionFactory create(
    Composite parent, 
    ConditionGroup parentGroup,
    Condition condition
  ) {
    ConditionFactory factory = new ConditionFactory(parent, parentGroup, condition);
    factory.initialize();
    return factory;
  }
  
  /**
   * Creates a new ConditionFactory instance.
   *
   * @param parent Parent composite.
   * @param parentGroup The parent condition group.
   * @param field The field for which to create the condition.
   */
  public ConditionFactory(Composite parent, ConditionGroup parentGroup, DocumentField field) {
    // A bare field is shown as an equality rule on that field.
    this(parent, parentGroup, new Condition(field, ConditionType.EQUALS));
  }
  
  /**
   * Creates a new ConditionFactory instance.
   *
   * @param parent Parent composite.
   * @param parentGroup The parent condition group.
   * @param condition The condition to represent.
   */
  public ConditionFactory(Composite parent, ConditionGroup parentGroup, Condition condition) {
    // The outer grid has four columns (move icon, field combo, operator combo, tool bar);
    // editorHost later spans all four on a second row.
    super(parent, SWT.BORDER, parentGroup);
    setLayout(LayoutBuilder.create().columns(4).equalWidth(false).margins(5, 5).spacing(3, 3).build());
    
    // A drag source goes on the composite and on each child that can start a drag, so grabbing the
    // frame, icon, field or operator all move the same rule.
    installDragSource(this);
    
    this.moveIcon = new Label(this, SWT.NONE);
    moveIcon.setImage(IconRegistry.getIcon(IconKey.Move));
    moveIcon.setToolTipText("Drag this icon to move this query criterion");
    moveIcon.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
    
    // The move icon's mouse listener is not installed on Linux; the drag source below is installed
    // on every platform.
    if (!Platform.isLinux()) {
      moveIcon.addMouseListener(new MoveIconListener(this));
    }
    installDragSource(moveIcon);
    
    this.fieldCombo = (Combo)WidgetFactory.FIELD_COMBO.create(this);
    // The field name is escaped with JsEscaper before it is shown, and the combo text is what
    // toQueryString later quotes.
    if (condition.field != null) {
      fieldCombo.setText(JsEscaper.ESCAPER.escape(condition.field.getName()));
    }
    fieldCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
    
    // Inside an elemMatch ancestor the combo offers the array element marker, and a rule with no
    // field name starts with it selected, so it matches the element itself.
    if (group.hasElemMatchAncestor()) {
      fieldCombo.add(ARRAY_ELEMENT);
      if (fieldCombo.getText().isEmpty()) {
        fieldCombo.select(0);
      }
    }
    
    installDragSource(fieldCombo);
    
    // updatingItems silences the modify listener while notifyChanged rebuilds the item list, so
    // that rebuild is not reported to the group as a user edit.
    this.updatingItems = false;
    fieldCombo.addModifyListener(event -> {
      if (!updatingItems) {
        group.callbacks.onChanged();
      }
    });
    
    fieldCombo.addKeyListener(new FieldKeyListener(this));

    // Completion proposals come from the parent group's callbacks at construction time.
    this.autoComplete = new FieldAutoComplete(fieldCombo, parentGroup.callbacks.getFieldNames());
    
    installDropTarget(fieldCombo, true, true);
    
    // The key names bound here are the names under which these widgets are written to and read
    // from archived state.
    bindStateKey(fieldCombo, "field");
    
    this.operatorCombo = (Combo)WidgetFactory.OPERATOR_COMBO.create(this);
    operatorCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
    
    // Operators are added in enum order, so each item's index equals its ConditionType ordinal,
    // which the select call below relies on.
    for (ConditionType operator: ConditionType.values()) {
      operatorCombo.add(operator.toString());
    }
    
    // A condition without an operator is shown as EQUALS; conditionType must match the combo
    // before createEditor runs, because createEditor branches on the field.
    ConditionType operator = ConditionType.EQUALS;
    if (condition.operator != null) {
      operator = condition.operator;
    }
    this.conditionType = operator;
    operatorCombo.select(operator.ordinal());
    
    // Selecting another operator ends in onOperatorChanged, which may swap the value editor.
    operatorCombo.addSelectionListener(new OperatorSelectionListener(this));
    
    installDragSource(operatorCombo);
    
    bindStateKey(operatorCombo, "operator");
    
    // Tool bar.
    actionBar = new ToolBar(this, SWT.FLAT);
    actionBar.setLayoutData(
      LayoutDataBuilder.create()
      .align(SWT.RIGHT, SWT.CENTER).grab(false, false)
      .build()
    );
    
    // Cloning is handled by DuplicateSelectionListener, which is given this rule.
    ToolItem duplicateItem = new ToolItem(actionBar, SWT.PUSH);
    duplicateItem.setImage(IconRegistry.getIcon(IconKey.Duplicate));
    duplicateItem.setToolTipText("Clone this field rule");
    duplicateItem.addSelectionListener(new DuplicateSelectionListener(this));
    
    ToolItem deleteItem = new ToolItem(actionBar, SWT.PUSH);
    deleteItem.setImage(IconRegistry.getIcon(IconKey.Delete));
    deleteItem.setToolTipText("Remove this field rule");
    // Deleting removes this rule from its group and then refreshes the group so the tree redraws
    // without it.
    deleteItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> { group.removeMember(this); group.refresh(); }));
    
    // editorHost has two columns: the value editor in the first and the include checkbox in the
    // second.
    this.editorHost = new ValueContainer(this);
    editorHost.setLayoutData(
      LayoutDataBuilder.create().grab(true, false)
      .span(4, 1).align(SWT.FILL, SWT.CENTER)
      .build()
    );
    editorHost.setLayout(
      LayoutBuilder.create().columns(2).equalWidth(false)
      .margins(0, 0).spacing(0, 0).insets(0, 0, 0 ,0)
      .build()
    );
    editorHost.setBackground(parent.getBackground());

    // EditorBase.create is tried first; only when it returns null is an editor chosen from the
    // operator and the condition's field type and value, with a missing field treated as an empty
    // string.
    this.editor = EditorBase.create(editorHost, this, group.callbacks);
    if (editor == null) {
      FieldType type = (condition.field == null)?FieldType.STRING:condition.field.getFieldType();
      Object value = (condition.field == null)?"":condition.field.getValue();
      createEditor(condition.operator, type, value);
    }
    
    // includeButton does not exist yet, so layoutEditor skips its reordering step; the editor is
    // already the first child and the checkbox created below lands in column two.
    layoutEditor();

    // Copies the condition's values, including the upper bound for a range editor, into whichever
    // editor was created above.
    setEditorValues(condition);
    
    this.includeButton = new Button(editorHost, SWT.CHECK);
    includeButton.setLayoutData(
      LayoutDataBuilder.create().grab(false, false)
      .align(SWT.CENTER, SWT.CENTER)
      .indent(5, 0)
      .build()
    );
    // New rules start included, so getAcceptance reports TRUE until the box is cleared.
    includeButton.setSelection(true);
    includeButton.setToolTipText("Include this field rule");
    // Toggling inclusion first updates which widgets are enabled here, then lets the group
    // recompute its own state.
    includeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> { updateEnabledState(); group.refreshState(); }));
    bindStateKey(includeButton, "include");

    setupDropTarget();
    
    // Colors are applied last because updateColors touches the editor, the tool bar and the
    // include checkbox, which must all exist by now.
    updateColors();
  }

  /**
   * Copies the values of the given condition into the current editor.
   *
   * @param condition The condition whose values to show.
   */
  private void setEditorValues(Condition condition) {
    // A condition without a field leaves the editor's current values untouched.
    if (condition.field == null) return;
    
    if (editor.getDocument() != null) {
      editor.getDocument().setFieldType(condition.field.getFieldType());
      editor.getDocument().setValue(condition.field.getValue());
    }
    
    // For a range editor the condition's second field supplies the upper bound, so a range
    // condition must carry a second field.
    if (editor instanceof RangeEditor) {
      RangeEditor rangeEditor = (RangeEditor)editor;
      
      rangeEditor.getSecondField().setFieldType(condition.secondField.getFieldType());
      rangeEditor.getSecondField().setValue(condition.secondField.getValue());
    }
    
    // The editor is refreshed after its document changed so its widgets show the new type and
    // value.
    editor.refresh();
  }
  
  /**
   * Restores a rule from an archive by building a default empty string rule, letting
   * restoreBaseState overwrite the bound widgets, then re-applying enablement because the include
   * checkbox may come back cleared.
   */
  ConditionFactory(ConditionState state, StateParams params) {
    this((Composite)params.get("parent"), (ConditionGroup)params.get("container"), new DocumentField("", FieldType.STRING));
    
    restoreBaseState();
    
    updateEnabledState();
  }
  
  /**
   * 
   * @see t3.utils.state.ArchiveMessage#onActivate()
   */
  @Override
  public void onActivate() {
    // Activation from an archive page is reported to the group as a change so the query text is
    // rebuilt.
    group.callbacks.onChanged();
  }
  
  /**
   * Sets the field associated with this condition.
   *
   * @param field The field.
   */
  public void setField(DocumentField field) {
    // Any field given here becomes an equality rule; setCondition may still pick IS_NULL or CUSTOM
    // from the field's value.
    setCondition(new Condition(field, ConditionType.EQUALS));
  }
  
  /**
   * Sets the field-operator-value combination associated with this condition.
   *
   * @param condition The condition.
   */
  public void setCondition(Condition condition) {
    // A null condition or null field leaves the field combo text as it is and falls through to an
    // empty string equality editor.
    DocumentField field = null;
    if (condition != null) field = condition.field;
    if (field != null) {
      fieldCombo.setText(JsEscaper.ESCAPER.escape(field.getName()));
    }
    
    FieldType type;
    Object value;
    
    // Only field types the value editor supports keep their type and value; anything else becomes
    // an empty string, so a null value can only come from a supported field.
    if (field != null && ValueEditor.supportedTypes.contains(field.getFieldType())) {
      type = field.getFieldType();
      value = field.getValue();
    }
    else {
      type = FieldType.STRING;
      value = "";
    }
    
    // A null value becomes an IS_NULL rule; its NoValueEditor is built directly here rather than
    // through createEditor.
    if (value == null) {
      conditionType = ConditionType.IS_NULL;
      setOperatorText(conditionType.toString());
      if (editor != null) {
        editor.detachListeners();
        editor.dispose();
      }
      this.editor = NoValueEditor.create(editorHost);
      layoutEditor();
    }
    else if (field instanceof ArrayValue || field instanceof CollectionItem) {
      conditionType = ConditionType.CUSTOM;
      setOperatorText(conditionType.toString());
      String json = JsonSerializer.create(JsonSettings.getDefault()).toJson(new DocumentFactory().toBsonValue(field));
      createEditor(ConditionType.CUSTOM, FieldType.STRING, json);
    }
    else {
      // Create an equality condition.
      conditionType = ConditionType.EQUALS;
      setOperatorText(conditionType.toString());
      if (!ValueEditor.supportedTypes.contains(type)) {
        type = FieldType.STRING;
      }
      createEditor(conditionType, type, value);
    }
  }
  
  /**
   * Returns the field name entered in the field combo box.
   * 
   * @return Field name as entered in field combo.
   */
  public String getFieldText() {
    // Returns the raw combo text; getFieldName returns the same text trimmed.
    return fieldCombo.getText();
  }
  
  /**
   * Sets the text in the field name combo box.
   *
   * @param text The new text.
   */
  public void setFieldText(String text) {
    fieldCombo.setText(text);
  }
  
  /**
   * Appends the item at the end of the list, unlike addArrayElement, which inserts at index 0.
   */
  public void addFieldItem(String item) {
    fieldCombo.add(item);
  }
  
  /**
   * Sets the text in the operator combo box.
   *
   * @param text The new text.
   */
  public void setOperatorText(String text) {
    // Changes only the combo text; conditionType is not updated here, so callers set it
    // themselves, as setCondition does.
    operatorCombo.setText(text);
  }
  
  /**
   * Returns the current operator as text.
   *
   * @return The operator text.
   */
  public String getOperatorText() {
    // Reports the last applied operator held in conditionType, which can differ from the combo
    // text after setOperatorText.
    return conditionType.toString();
  }
  
  public DocumentField getValueField() {
    // Returns the active editor's document, whose type and value are what toQueryString formats.
    return editor.getDocument();
  }
  
  public void setValueFocus() {
    editor.setInitialFocus();
  }
  
  public void focusField() {
    fieldCombo.setFocus();
  }
  
  /**
   * @return Whether the field combo box has an array element item.
   */
  public boolean hasArrayElement() {
    // Only index 0 is checked, matching addArrayElement, which inserts the marker there.
    return fieldCombo.getItemCount() > 0 && fieldCombo.getItem(0).equals(ARRAY_ELEMENT);
  }
  
  /**
   * True only when the combo text is exactly the marker; toQueryString also requires an elemMatch
   * ancestor before it drops the field name.
   */
  public boolean isArrayElement() {
    return fieldCombo.getText().equals(ARRAY_ELEMENT);
  }
  
  public void addArrayElement() {
    fieldCombo.add(ARRAY_ELEMENT, 0);
  }
  
  /**
   * Removes index 0 whatever it holds, so call hasArrayElement first.
   */
  public void removeArrayElement() {
    fieldCombo.remove(0);
  }
  
  /**
   * Installs a drop target on a control.
   *
   * @param control Control to make drop target.
   */
  private void installDropTarget(Control control, boolean allowDrop, boolean allowDrag) {
    // The control's colors at install time are handed to DropHandler, so the handler has the
    // original colors of the control it serves.
    Color background = control.getBackground();
    Color foreground = control.getForeground();
    
    // Drops are accepted only as plain text through TextTransfer.
    DropTarget target = new DropTarget(control, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
    target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
    
    target.addDropListener(new DropHandler(this, control, background, foreground));
  }
  
  /**
   * Called when the operator has changed.
   */
  public void onOperatorChanged() {
    // An operator text that getByString does not recognize leaves the current editor in place.
    conditionType = ConditionType.getByString(operatorCombo.getText());
    
    // The old editor's document is read before createEditor disposes it, so its type and value
    // carry over to the new editor.
    DocumentField field = (editor == null)?null:editor.getDocument();
    
    if (conditionType == null) {
      return;
    }
    
    // Switching between two range operators keeps the existing RangeEditor, so both bounds
    // survive; only the query text changes.
    if (conditionType.isRangeOperator() && editor instanceof RangeEditor) {
      return;
    }
    
    // With no previous editor document the new editor starts as an empty string.
    createEditor(conditionType, (field == null)?FieldType.STRING:field.getFieldType(), (field == null)?"":field.getValue());
  }
  
  /**
   * Checks whether the current operator takes its value as plain text.
   *
   * @return Whether we need to use a text editor for this item.
   */
  private boolean usesTextEditor() {
    // These operators take their value as text: the six string matches become regexes, IN, NIN and
    // ALL place the text inside brackets, and CUSTOM inserts it verbatim.
    if (conditionType == ConditionType.STARTS_WITH || conditionType == ConditionType.DOES_NOT_START_WITH ||
      conditionType == ConditionType.ENDS_WITH || conditionType == ConditionType.DOES_NOT_END_WITH ||
      conditionType == ConditionType.CONTAINS || conditionType == ConditionType.DOES_NOT_CONTAIN ||
      conditionType == ConditionType.IN || conditionType == ConditionType.NIN || conditionType == ConditionType.ALL ||
      conditionType == ConditionType.CUSTOM) {
      return true;
    }
    return false;
  }
  
  /**
   * Creates an appropriate editor for the given condition type, field type, and value.
   *
   * @param operator The condition type.
   * @param type The value/field type.
   * @param value The value to edit.
   */
  private void createEditor(ConditionType operator, FieldType type, Object value) {
    // Listeners are detached before disposal so the old editor sends no change events while it is
    // torn down.
    if (editor != null) {
      editor.detachListeners();
      editor.dispose();
    }
    
    // The branches test the conditionType field, with only the range test using the operator
    // argument, so conditionType must already hold the new operator.
    if (conditionType == ConditionType.TYPE || conditionType == ConditionType.DOES_NOT_HAVE_TYPE) {
      this.editor = TypeEditor.create(editorHost, type, group.callbacks);
    }
    else if (conditionType == ConditionType.EXISTS || conditionType == ConditionType.DOES_NOT_EXIST ||
      conditionType == ConditionType.IS_NULL || conditionType == ConditionType.IS_NOT_NULL) {
      this.editor = NoValueEditor.create(editorHost);
    }
    else if (operator.isRangeOperator()) {
      this.editor = RangeEditor.create(editorHost, this, type, value, group.callbacks);
    }
    else if (usesTextEditor()) {
      // The value is converted to a string, and a failed conversion yields an empty string. For
      // example an integer 42 becomes a string editor seeded from 42.
      Object convertedValue = new DocumentFactory().convert(type, value, FieldType.STRING);
      if (convertedValue == null) convertedValue = "";
      // Force text fields to have a string type for CONTAINS and similar operators.
      this.editor = DefaultEditor.create(editorHost, this, FieldType.STRING, convertedValue, group.callbacks);
      ((ValueEditor)editor).typeButton.setEnabled(false);
      installDropTarget(((ValueEditor)editor).valueWidget.getText(), false, false);
    }
    else if (conditionType == ConditionType.TEXT_INDEX_SEARCH) {
      // Text index search gets its own editor, seeded with the old value converted to a string in
      // the same way.
      Object convertedValue = new DocumentFactory().convert(type, value, FieldType.STRING);
      if (convertedValue == null) convertedValue = "";
      this.editor = TextSearchEditor.create(editorHost, this, convertedValue, group.callbacks);
    }
    else {
      this.editor = DefaultEditor.create(editorHost, this, type, value, group.callbacks);
      installDropTarget(((ValueEditor)editor).valueWidget.getText(), false, false);
    }
    
    // The new editor is laid out first and the change is reported afterwards, so the rebuilt query
    // sees the new editor.
    layoutEditor();
    
    group.callbacks.onChanged();
  }

  /**
   * Layout the current editor widget in the editor host.
   */
  private void layoutEditor() {
    // The editor takes the spare width of the first column.
    editor.setLayoutData(
      LayoutDataBuilder.create().grab(true, false)
      .align(SWT.FILL, SWT.CENTER)
      .build()
    );
    // A freshly created editor is the last child of editorHost; moving it above the checkbox keeps
    // it in column one and the checkbox in column two.
    if (!SwtHelper.isWidgetNullOrDisposed(includeButton)) {
      editor.moveAbove(includeButton);
      Object layoutData = includeButton.getLayoutData();
      // For text index search the checkbox is aligned to the top of its cell instead of centered.
      if (layoutData instanceof GridData) {
        ((GridData)layoutData).verticalAlignment = (
          (conditionType == ConditionType.TEXT_INDEX_SEARCH) ? SWT.TOP : SWT.CENTER
        );
      }
    }
    
    // The field name is disabled for text index search because toQueryString ignores it for that
    // operator.
    fieldCombo.setEnabled(conditionType != ConditionType.TEXT_INDEX_SEARCH);
  }
  
  /**
   * Install drag source handlers on control.
   *
   * @param control Control to make drag source.
   */
  private void installDragSource(Control control) {
    // DROP_MOVE is passed here; the listed transfers and the handler decide what a drag carries.
    // The handler reports this whole rule as the dragged item, whichever child widget started the
    // drag.
    DragSource source = new DragSource(control, DND.DROP_MOVE);
    Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
    source.setTransfer(types);
    // The supplier always returns this rule, so DragHandler reports the whole rule whichever child
    // started the drag.
    source.addDragListener(new DragHandler(this, () -> {return ConditionFactory.this;}));
  }
  
  /**
   * Returns a string representation of the value field; the empty string when the field is null,
   * and "null" when its value is null.
   */
  private String formatValue(DocumentField field) {
    // A missing field yields an empty string and a null value yields null. For example a number
    // field holding 5 yields the formatter's text for 5, while a string field holding null yields
    // null.
    if (field == null) return "";
    if (field.getValue() == null) return "null";
    
    // The text comes from the DocumentFactory renderer's formatter, so values are written in its
    // query syntax.
    return renderer.getFormatter().format(field.getValue()).text;
  }
  
  /**
   * Updates field combo box items when the tree schema changes.
   */
  @Override
  public void notifyChanged() {
    // Make sure field combo still exists.
    if (fieldCombo.isDisposed()) return;
    // updatingItems is set before any item change and cleared in the finally block, so an
    // exception cannot leave the modify listener silenced.
    this.updatingItems = true;
    try { 
      // The current text is saved first and put back after setItems and select, so a typed field
      // name survives the rebuild.
      String text = fieldCombo.getText();
      
      String[] fieldNames = group.callbacks.getFieldNames();
      List<String> items = new ArrayList<>();
      // The array element marker goes first when an elemMatch ancestor exists, keeping the index 0
      // rule that hasArrayElement and removeArrayElement depend on.
      if (group.hasElemMatchAncestor()) {
        items.add(0, ARRAY_ELEMENT);
      }
      items.addAll(Arrays.asList(fieldNames));
      
      fieldCombo.setItems(items.toArray(new String[0]));
      if (group.hasElemMatchAncestor()) {
        fieldCombo.select(0);
      }
      fieldCombo.setText(text);
      // The old completion helper is disposed before its replacement is attached, so the combo has
      // one helper using the new names.
      autoComplete.dispose();
      this.autoComplete = new FieldAutoComplete(fieldCombo, group.callbacks.getFieldNames());
    }
    finally {
      this.updatingItems = false;
    }
  }
  
  /**
   * Updates the colors of our controls.
   */
  @Override
  protected void updateColors() {
    // Every background follows the group's background so the rule blends into its group when
    // nesting colors change.
    setBackground(group.getBackground());
    moveIcon.setBackground(getBackground());
    editorHost.setBackground(getBackground());
    editor.updateColors();
    actionBar.setBackground(getBackground());
    
    // The checkbox background is set only on Windows, or on Linux with a dark theme.
    if (Platform.isWindows() || (Platform.isLinux() && ThemeManager.instance.isDarkTheme())) {
      includeButton.setBackground(getBackground());
    }
  }

  /**
   * @return If we are empty. This is always false for this class.
   */
  @Override
  public boolean isEmpty() {
    // A field rule always counts as content, even with an empty field name.
    return false;
  }

  /**
   * @return Name of field in text combo.
   */
  @Override
  public String getFieldName() {
    return fieldCombo.getText().trim();
  }

  /**
   * @see t3.eldanex.mongodb.filter.ProjectionNode#onDetach()
   */
  @Override
  void onDetach() {
    // Refreshes the value editor when this node is detached from the tree.
    if (editor != null) editor.refresh();
  }

  @Override
  public TriState getAcceptance() {
    // Inclusion is taken only from the checkbox, so TriState is never anything other than TRUE
    // or FALSE here.
    return (includeButton.getSelection()) ? TriState.TRUE : TriState.FALSE;
  }

  /**
   * Overrides the parent's highlight hook by setting the include checkbox to the given flag and
   * updating enablement, so a cleared highlight excludes the rule.
   */
  @Override
  public void setHighlighted(boolean highlighted) {
    includeButton.setSelection(highlighted);
    updateEnabledState();
  }
  
  /**
   * Sets components enabled based on our acceptance.
   */
  final void updateEnabledState() {
    // Only TRUE counts as accepted; a cleared checkbox disables the field, operator and editor
    // together.
    boolean accepted = (getAcceptance() == TriState.TRUE);
    
    // The field combo is left alone for text index search so layoutEditor's disabling of it is not
    // undone.
    if (
      conditionType != ConditionType.TEXT_INDEX_SEARCH &&
      !SwtHelper.isWidgetNullOrDisposed(fieldCombo)
    ) {
      fieldCombo.setEnabled(accepted);
    }
    
    if (!SwtHelper.isWidgetNullOrDisposed(operatorCombo)) {
      operatorCombo.setEnabled(accepted);
    }
    if (!SwtHelper.isWidgetNullOrDisposed(editor)) {
      editor.setEnabled(accepted);
    }
    
    // Enabling the editor also enables its type button, so text operators disable it again to keep
    // the value a string.
    if (usesTextEditor() && editor instanceof EditorBase) {
      ((ValueEditor)editor).typeButton.setEnabled(false);
    }
  }
  
  /**
   * Returns query text for this node's condition.
   */
  @Override
  public String toQueryString() {
    // Builds a fragment such as name: value for the enclosing query text. For example field age,
    // operator GT and value 30 give age: { $gt: 30 }, while an array element rule gives $gt: 30
    // with no field and no braces.
    StringBuilder builder = new StringBuilder();
    
    // The field name is taken from the raw combo text and passed through QueryBuilder.quoteValue.
    String fieldName = QueryBuilder.quoteValue(fieldCombo.getText());
    // The array element form is used only when the marker is chosen and an elemMatch ancestor
    // exists; elsewhere the marker text would be treated as a field name.
    boolean isArrayElement = (
      group.hasElemMatchAncestor() && isArrayElement()
    );
    
    // Text index search returns only the editor's own query text, ignoring the field combo; any
    // other editor yields an empty string.
    if (conditionType == ConditionType.TEXT_INDEX_SEARCH) {
      // text search
      if (editor instanceof TextSearchEditor) {
        builder.append(((TextSearchEditor)editor).getQuery());
      }
      
      return builder.toString();
    }
    
    if (!isArrayElement) {
      builder.append(fieldName);
      builder.append(": ");
    }
    
    DocumentField valueField = editor.getDocument();
    DocumentField secondField = null;
    if (editor instanceof RangeEditor) {
      secondField = ((RangeEditor)editor).getSecondField();
    }
    
    // formatValue gives an empty string for a missing second field, so non-range operators get an
    // empty second text they never use.
    String valueText = formatValue(valueField);
    String secondValueText = formatValue(secondField);
    
    if (conditionType == ConditionType.EQUALS) {
      if (isArrayElement) {
        builder.append("$eq: ");
      }
      // Equality writes the bare value, so age with 30 becomes age: 30; only the array element
      // form needs an explicit $eq.
      builder.append(valueText);
    }
    else if (conditionType == ConditionType.NOT_EQUAL) {
      if (isArrayElement) {
        builder.append("$ne: ");
        builder.append(valueText);
      }
      else {
        builder.append("{ $ne: ");
        builder.append(valueText);
        builder.append(" }");
      }
    }
    else if (conditionType == ConditionType.GT) {
      if (isArrayElement) {
        builder.append("$gt: ");
        builder.append(valueText);
      }
      else {
        builder.append("{ $gt: ");
        builder.append(valueText);
        builder.append(" }");
      }
    }
    else if (conditionType == ConditionType.GTE) {
      if (isArrayElement) {
        builder.append("$gte: ");
        builder.append(valueText);
      }
      else {
        builder.append("{ $gte: ");
        builder.append(valueText);
        builder.append(" }");
      }
    }
    else if (conditionType == ConditionType.LT) {
      if (isArrayElement) {
        builder.append("$lt: ");
        builder.append(valueText);
      }
      else {
        builder.append("{ $lt: ");
        builder.append(valueText);
        builder.append(" }");
      }
    }
    else if (conditionType == ConditionType.LTE) {
      if (isArrayElement) {
        builder.append("$lte: ");
        builder.append(valueText);
      }
      else {
        builder.append("{ $lte: ");
        builder.append(valueText);
        builder.append(" }");
      }
    }
    // range operators
    else if (conditionType == ConditionType.LTLT) {
      // In each range operator the first value is the lower bound and the second the upper. For
      // example LTLT with 1 and 5 gives age: { $gt: 1, $lt: 5 }.
      if (isArrayElement) {
        builder.append("$gt: ");
        builder.append(valueText);
        builder.append(", $lt: ");
        builder.append(secondValueText);
      }
      else {
        builder.append("{ $gt: ");
        builder.append(valueText);
        builder.append(", $lt: ");
        builder.append(secondValueText);
        builder.append(" }");
      }
    }
    else if (conditionType == ConditionType.LELT) {
      if (isArrayElement) {
        builder.append("$gte: ");
        builder.append(valueText);
        builder.append(", $lt: ");
        builder.append(secondValueText);
      }
      else {
        builder.append("{ $gte: ");
        builder.append(valueText);
        builder.append(", $lt: ");
        builder.append(secondValueText);
        builder.append(" }");
      }
    }
    else if (conditionType == ConditionType.LTLE) {
      if (isArrayElement) {
        builder.append("$gt: ");
        builder.append(valueText);
        builder.append(", $lte: ");
        builder.append(secondValueText);
      }
      else {
        builder.append("{ $gt: ");
        builder.append(valueText);
        builder.append(", $lte: ");
        builder.append(secondValueText);
        builder.append(" }");
      }
    }
    else if (conditionType == ConditionType.LELE) {
      if (isArrayElement) {
        builder.append("$gte: ");
        builder.append(valueText);
        builder.append(", $lte: ");
        builder.append(secondValueText);
      }
      else {
        builder.append("{ $gte: ");
        builder.append(valueText);
        builder.append(", $lte: ");
        builder.append(secondValueText);
        builder.append(" }");
      }
    }
    // list operators
    else if (conditionType == ConditionType.IN) {
      // List operators put the value field's text form between brackets; toListField strips the
      // outer brackets of a parsed list, so the two forms match.
      if (isArrayElement) {
        builder.append("$in: [");
        builder.append((valueField == null)?"":valueField.toString());
        builder.append("]");
        
      }
      else {
        builder.append("{ $in: [");
        builder.append((valueField == null)?"":valueField.toString());
        builder.append("] }");
      }
    }
    else if (conditionType == ConditionType.NIN) {
      if (isArrayElement) {
        builder.append("$nin: [");
        builder.append((valueField == null)?"":valueField.toString());
        builder.append("]");
      }
      else {
        builder.append("{ $nin: [");
        builder.append((valueField == null)?"":valueField.toString());
        builder.append("] }");
      }
    }
    // array operator
    else if (conditionType == ConditionType.ALL) {
      if (isArrayElement) {
        builder.append("$all: [");
        builder.append((valueField == null)?"":valueField.toString());
        builder.append("]");
      }
      else {
        builder.append("{ $all: [");
        builder.append((valueField == null)?"":valueField.toString());
        builder.append("] }");
      }
    }
    else if (conditionType == ConditionType.CUSTOM) {
      // CUSTOM inserts the value text verbatim after the field name, so it must already be valid
      // query syntax, for example { $size: 2 }.
      builder.append((valueField == null)?"":valueField.toString());
    }
    // field type operators
    else if (conditionType == ConditionType.TYPE) {
      // $type is written as the numeric Mongo type id of the field type chosen in the TypeEditor.
      FieldType type = editor.getDocument().getFieldType();
      if (isArrayElement) {
        builder.append("$type: ");
        builder.append(type.getMongoTypeId());
      }
      else {
        builder.append("{ $type: ");
        builder.append(type.getMongoTypeId());
        builder.append(" }");
      }
    }
    else if (conditionType == ConditionType.DOES_NOT_HAVE_TYPE) {
      FieldType type = editor.getDocument().getFieldType();
      if (isArrayElement) {
        builder.append("$not: { $type: ");
        builder.append(type.getMongoTypeId());
        builder.append(" }");
      }
      else {
        builder.append("{ $not: { $type: ");
        builder.append(type.getMongoTypeId());
        builder.append(" } }");
      }
    }
    // null and exist operators
    else if (conditionType == ConditionType.IS_NULL) {
      if (isArrayElement) {
        builder.append("$eq: ");
      }
      // IS_NULL writes a plain null match, giving age: null, or $eq: null for an array element.
      builder.append("null");
    }
    else if (conditionType == ConditionType.IS_NOT_NULL) {
      if (isArrayElement) {
        builder.append("$ne: null");
      }
      else {
        builder.append("{ $ne: null }");
      }
    }
    else if (conditionType.equals(ConditionType.EXISTS)){
      if (isArrayElement) {
        builder.append("$exists: true");
      }
      else {
        builder.append("{ $exists: true }");
      }
    }
    else if (conditionType.equals(ConditionType.DOES_NOT_EXIST)) {
      if (isArrayElement) {
        builder.append("$exists: false");
      }
      else {
        builder.append("{ $exists: false }");
      }
    }
    // String operators
    else if (conditionType.equals(ConditionType.CONTAINS)) {
      if (isArrayElement) {
        builder.append("$regex: /.*");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append(".*/");
        builder.append(", $options: 'i'");
      }
      else {
        builder.append("/.*");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append(".*/i");
      }
    }
    else if (conditionType.equals(ConditionType.DOES_NOT_CONTAIN)) {
      if (isArrayElement) {
        builder.append("$not: /.*");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append(".*/i");
      }
      else {
        builder.append("{ $not: /.*");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append(".*/i }");
      }
    }
    else if (conditionType.equals(ConditionType.STARTS_WITH)) {
      if (isArrayElement) {
        builder.append("$regex: /^");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append(".*/");
        builder.append(", $options: 'i'");
      }
      else {
        builder.append("/^");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append(".*/i");
      }
    }
    else if (conditionType.equals(ConditionType.DOES_NOT_START_WITH)) {
      if (isArrayElement) {
        builder.append("$not: /^");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append(".*/i");
      }
      else {
        builder.append("{ $not: /^");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append(".*/i }");
      }
    }
    else if (conditionType.equals(ConditionType.ENDS_WITH)) {
      // Ends-with lets anything precede the text and anchors it at the end, so abc becomes
      // /.*abc$/i.
      if (isArrayElement) {
        builder.append("$regex: /.*");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append("$/");
        builder.append(", $options: 'i'");
      }
      else {
        builder.append("/.*");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append("$/i");
      }
    }
    else if (conditionType.equals(ConditionType.DOES_NOT_END_WITH)) {
      if (isArrayElement) {
        builder.append("$not: /.*");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append("$/i");
      }
      else {
        builder.append("{ $not: /.*");
        builder.append(t3.utils.TextUtils.escapeRegex(valueField.toString()));
        builder.append("$/i }");
      }
    }
    
    return builder.toString();
  }

  /**
   * Returns the query condition represented by the given field name and filter.
   *
   * @param fieldName The field name.
   * @param filter The filter.
   * @return The query condition.
   */
  public static Condition fromFilter(String fieldName, Object filter) {
    // Keys are tested in a fixed order and the first match wins, so extra operators in the same
    // document are ignored. For example { $gt: 1, $lt: 5 } becomes LTLT with bounds 1 and 5, and {
    // $gt: 1, $lte: 5 } becomes LTLE.
    if (filter instanceof Document) {
      Document obj = (Document)filter;
      String[] keys = obj.keySet().toArray(new String[0]);
      // An empty criteria document becomes an equality rule on an UNKNOWN field with no value.
      if (keys.length == 0) {
        // empty criteria 
        DocumentField docField = new DocumentField(fieldName, FieldType.UNKNOWN);
        return new Condition(docField, ConditionType.EQUALS);
      }
      else if (obj.containsKey("$eq")) {
        return new Condition(toListField(fieldName, obj.get("$eq")), ConditionType.EQUALS);
      }
      else if (obj.containsKey("$ne")) {
        Object value = obj.get("$ne");
        // { $ne: null } is read as IS_NOT_NULL, matching what toQueryString writes for that
        // operator.
        if (value == null) {
          return new Condition(toListField(fieldName, null), ConditionType.IS_NOT_NULL);
        }
        return new Condition(toListField(fieldName, value), ConditionType.NOT_EQUAL);
      }
      else if (obj.containsKey("$gt")) {
        if (obj.containsKey("$lt")) {
          return new Condition(toListField(fieldName, obj.get("$gt")), toListField(fieldName, obj.get("$lt")), ConditionType.LTLT);
        }
        else if (obj.containsKey("$lte")) {
          return new Condition(toListField(fieldName, obj.get("$gt")), toListField(fieldName, obj.get("$lte")), ConditionType.LTLE);
        }
        else {
          return new Condition(toListField(fieldName, obj.get("$gt")), ConditionType.GT);
        }
      }
      else if (obj.containsKey("$lt")) {
        if (obj.containsKey("$gt")) {
          return new Condition(toListField(fieldName, obj.get("$gt")), toListField(fieldName, obj.get("$lt")), ConditionType.LTLT);
        }
        else if (obj.containsKey("$gte")) {
          return new Condition(toListField(fieldName, obj.get("$gte")), toListField(fieldName, obj.get("$lt")), ConditionType.LELT);
        }
        else {
          return new Condition(toListField(fieldName, obj.get("$lt")), ConditionType.LT);
        }
      }
      else if (obj.containsKey("$lte")) {
        if (obj.containsKey("$gt")) {
          return new Condition(toListField(fieldName, obj.get("$gt")), toListField(fieldName, obj.get("$lte")), ConditionType.LTLT);
        }
        else if (obj.containsKey("$gte")) {
          return new Condition(toListField(fieldName, obj.get("$gte")), toListField(fieldName, obj.get("$lte")), ConditionType.LELE);
        }
        else {
          return new Condition(toListField(fieldName, obj.get("$lte")), ConditionType.LTE);
        }
      }
      else if (obj.containsKey("$gte")) {
        if (obj.containsKey("$lt")) {
          return new Condition(toListField(fieldName, obj.get("$gte")), toListField(fieldName, obj.get("$lt")), ConditionType.LELT);
        }
        else if (obj.containsKey("$lte")) {
          return new Condition(toListField(fieldName, obj.get("$gte")), toListField(fieldName, obj.get("$lte")), ConditionType.LELE);
        }
        else {
          return new Condition(toListField(fieldName, obj.get("$gte")), ConditionType.GTE);
        }
      }
      else if (obj.containsKey("$in")) {
        return new Condition(toListField(fieldName, obj.get("$in")), ConditionType.IN);
      }
      else if (obj.containsKey("$nin")) {
        return new Condition(toListField(fieldName, obj.get("$nin")), ConditionType.NIN);
      }
      else if (obj.containsKey("$all")) {
        return new Condition(toListField(fieldName, obj.get("$all")), ConditionType.ALL);
      }
      else if (obj.containsKey("$type")) {
        // A $type that is not a number falls out of this chain to the CUSTOM default below, and so
        // does an $exists that is neither true nor false.
        Object mongoTypeId = obj.get("$type");
        if (mongoTypeId instanceof Number) {
          return new Condition(new DocumentField(
            fieldName,
            FieldType.fromMongoTypeId(((Number)mongoTypeId).intValue())
          ), ConditionType.TYPE);
        }
      }
      else if (obj.containsKey("$exists")) {
        Object existsVal = obj.get("$exists");
        if (Boolean.TRUE.equals(existsVal)) {
          return new Condition(toListField(fieldName, true), ConditionType.EXISTS);
        }
        else if (Boolean.FALSE.equals(existsVal)) {
          return new Condition(toListField(fieldName, false), ConditionType.DOES_NOT_EXIST);
        }
      }
      else if (obj.containsKey("$not")) {
        // Under $not, only $eq, a numeric $type and regexes are mapped back to named operators;
        // anything else becomes CUSTOM.
        Object notObject = obj.get("$not");
        if (notObject instanceof Document) {
          Document subObj = (Document)notObject;
          if (subObj.containsKey("$eq")) {
            return new Condition(toListField(fieldName, subObj.get("$eq")), ConditionType.NOT_EQUAL);
          }
          else if (subObj.containsKey("$type")) {
            Object mongoTypeId = subObj.get("$type");
            if (mongoTypeId instanceof Number) {
              return new Condition(new DocumentField(
                fieldName,
                FieldType.fromMongoTypeId(((Number)mongoTypeId).intValue())
              ), ConditionType.DOES_NOT_HAVE_TYPE);
            }
          }
        }
        else if (notObject instanceof Pattern) {
          Pattern p = (Pattern)notObject;
          return fromRegex(fieldName, p.pattern(), p.flags(), false);
        }
        else if (notObject instanceof BsonRegularExpression) {
          BsonRegularExpression re = (BsonRegularExpression)notObject;
          String pattern = re.getPattern();
          String options = re.getOptions();
          // FlagCodec.parseFlags turns the BSON option letters into Pattern flag bits so both
          // regex forms take the same path through fromRegex.
          int flags = FlagCodec.parseFlags(options);
          return fromRegex(fieldName, pattern, flags, false);
        }
      }
      
      // default
      return new Condition(toDocumentField(fieldName, filter), ConditionType.CUSTOM);
    }
    else if (filter instanceof Pattern) {
      Pattern p = (Pattern)filter;
      return fromRegex(fieldName, p.pattern(), p.flags(), true);
    }
    else if (filter instanceof BsonRegularExpression) {
      BsonRegularExpression re = (BsonRegularExpression)filter;
      String pattern = re.getPattern();
      String options = re.getOptions();
      int flags = FlagCodec.parseFlags(options);
      return fromRegex(fieldName, pattern, flags, true);
    }
    else if (filter == null) {
      // A null filter value becomes IS_NULL on an UNKNOWN field.
      return new Condition(toDocumentField(fieldName, null), ConditionType.IS_NULL);
    }
    // default
    return new Condition(toDocumentField(fieldName, filter), ConditionType.EQUALS);
  }
  
  private static DocumentField toDocumentField(String fieldName, Object value) {
    // A null value gives an UNKNOWN field with no value rather than a null-valued one.
    if (value == null) return new DocumentField(fieldName, FieldType.UNKNOWN);
    if (value instanceof Document) {
      // Embedded documents become trimmed JSON text, so typeOf then reports STRING.
      value = JsonSerializer.create(JsonSettings.getDefault()).toJson(value).trim();
    }
    FieldType type = typeOf(value);
    return new DocumentField(fieldName, type, value);
  }
  
  /**
   * Maps Java classes to field types; any class not listed here, such as Float or Short, becomes
   * UNKNOWN.
   */
  private static FieldType typeOf(Object value) {
    if (value instanceof Boolean) return FieldType.BOOLEAN;
    if (value instanceof Date) return FieldType.DATE;
    if (value instanceof Double) return FieldType.NUMBER;
    if (value instanceof Integer) return FieldType.NUMBER_INT;
    if (value instanceof Long) return FieldType.NUMBER_LONG;
    if (value instanceof Decimal128) return FieldType.NUMBER_DECIMAL;
    if (value instanceof String) return FieldType.STRING;
    
    return FieldType.UNKNOWN;
  }
  
  /**
   * Converts a List<Object> to a String representation and packages it into a DocumentField.
   */
  protected static DocumentField toListField(String fieldName, Object value) {
    // A list is serialized to JSON and its outer brackets are removed, so serialized text [1, 2]
    // becomes 1, 2, ready for the bracket wrapping in toQueryString.
    if (value instanceof List) {
      String json = JsonSerializer.create(JsonSettings.getDefault()).toJson(value).trim();
      value = json.substring(1, json.length() - 1);
    }
    return toDocumentField(fieldName, value);
  }
  
  private static Condition fromRegex(String fieldName, String pattern, int flags, boolean positive) {
    // Only a flag set of exactly CASE_INSENSITIVE maps to a named string operator; any other flag
    // combination keeps the regex as CUSTOM text.
    if (flags == Pattern.CASE_INSENSITIVE) {
      // check for contains, starts with, and ends with
      if (pattern.startsWith(".*") && pattern.endsWith(".*")) {
        // The regex .*abc.* drops two characters at each end, leaving abc; if unescapeRegex
        // returns null the regex is kept as CUSTOM instead.
        String search = t3.utils.TextUtils.unescapeRegex(pattern.substring(2, pattern.length()-2));
        if (search != null) {
          return new Condition(toListField(fieldName, search), positive ? ConditionType.CONTAINS : ConditionType.DOES_NOT_CONTAIN);
        }
      }
      else if (pattern.startsWith("^") && pattern.endsWith(".*")) {
        // The regex ^abc.* drops one character at the start and two at the end, leaving abc for a
        // starts-with rule.
        String search = t3.utils.TextUtils.unescapeRegex(pattern.substring(1, pattern.length() -2));
        if (search != null) {
          return new Condition(toListField(fieldName, search), positive ? ConditionType.STARTS_WITH : ConditionType.DOES_NOT_START_WITH);
        }
      }
      else if (pattern.startsWith(".*") && pattern.endsWith("$")) {
        // The regex .*abc$ drops two characters at the start and one at the end, leaving abc for
        // an ends-with rule.
        String search = t3.utils.TextUtils.unescapeRegex(pattern.substring(2, pattern.length() -1));
        if (search != null) {
          return new Condition(toListField(fieldName, search), positive ? ConditionType.ENDS_WITH : ConditionType.DOES_NOT_END_WITH);
        }
      }
    }
    
    // Only the i, m, x and s flags are written back as letters; other Pattern flags are dropped
    // from the text.
    StringBuilder flagStr = new StringBuilder();
    if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
      flagStr.append('i');
    }
    if ((flags & Pattern.MULTILINE) != 0) {
      flagStr.append('m');
    }
    if ((flags & Pattern.COMMENTS) != 0) {
      flagStr.append('x');
    }
    if ((flags & Pattern.DOTALL) != 0) {
      flagStr.append('s');
    }
    
    // For example a+ with CASE_INSENSITIVE and MULTILINE gives /a+/im, and a negated one gives {
    // $not: /a+/im }.
    String f = "/" +  pattern + "/" + flagStr.toString();
    if (!positive) {
      f = "{ $not: " + f + " }";
    }
    // The regex text is a plain string, so toListField passes it through as a STRING field.
    return new Condition(toListField(fieldName, f), ConditionType.CUSTOM);
  }

  /**
   * Saves the state of this ConditionFactory for an archive.
   *
   * @return The ConditionState.
   */
  public final ConditionState saveState() {
    // Bound widget values are written first through writeState, then the editor is attached to the
    // state.
    ConditionState state = new ConditionState();
    writeState(state);
    state.setEditor(editor);
    return state;
  }

  /**
   * @see t3.utils.state.ArchiveImportPage#getState()
   */
  @Override
  public State getState() {
    // An archive page's state is the same ConditionState that saveState builds.
    return saveState();
  }

}

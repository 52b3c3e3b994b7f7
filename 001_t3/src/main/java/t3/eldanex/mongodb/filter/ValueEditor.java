/*
 * Editor for a typed value: a flat type button opens a checkable menu of the supported field types
 * plus a clear item, and beside it sits a value widget that EditorFactory picks by field type.
 * setValue rebuilds that widget and the DocumentField it edits; changeType converts the current
 * value to the new type, or uses the type's default if conversion yields null. Edits in text or
 * dialog widgets write back to the DocumentField, fire a state change and notify the callbacks.
 * Subclasses supply updateEditor.
 */
package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.bson2.DocumentFactory;
import app.utils.docsview.StyledLabelProvider;
import t3.utils.docsview.editors.EditorFactory;
import t3.utils.docsview.fieldeditor.DialogValueEditor;

import t3.utils.docsview.fieldeditor.TextValueEditor;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * A button with a menu of possible field types, and a field that prompts for input
 */
public abstract class ValueEditor extends EditorBase {

	/**
	 * Types listed in the type menu, sorted once by description at class load; the menu items
	 * follow this order.
	 */
	static final ArrayList<FieldType> supportedTypes = new ArrayList<>();
	static {
		supportedTypes.add(FieldType.STRING);
		supportedTypes.add(FieldType.SYMBOL);
		supportedTypes.add(FieldType.NUMBER);
		supportedTypes.add(FieldType.NUMBER_INT);
		supportedTypes.add(FieldType.NUMBER_LONG);
		supportedTypes.add(FieldType.NUMBER_DECIMAL);
		supportedTypes.add(FieldType.DATE);
		supportedTypes.add(FieldType.TIMESTAMP);
		supportedTypes.add(FieldType.OBJECT_ID);
		supportedTypes.add(FieldType.BOOLEAN);
		supportedTypes.add(FieldType.REGEX);
		supportedTypes.add(FieldType.BINARY);
		supportedTypes.add(FieldType.DBREF);
		supportedTypes.sort(Comparator.comparing(FieldType::getDescription));
	}

	// ==================================
	// Instance Fields
	// ==================================

	protected Button typeButton;
	/**
	 * The per-type input widget; setValue disposes and replaces it.
	 */
	protected t3.utils.docsview.fieldeditor.ValueEditor valueWidget;
	/**
	 * Holds the edited type and value under an empty field name; setValue replaces it, and the
	 * change listeners update its value.
	 */
	protected DocumentField currentDocument;
	protected DocumentFactory converter = new DocumentFactory();
	protected Callbacks callbacks;

	protected ValueEditor(Composite parent, ProjectionNode node,
			FieldType type, Object value, Callbacks callbacks) {
		super(parent, SWT.NONE);
		this.callbacks = callbacks;

		createLayout();

		currentDocument = new DocumentField("", type, value);

		typeButton = new Button(this, SWT.FLAT);
		typeButton.setSelection(true);
		typeButton.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.grab(false, false)
				.create());
		typeButton.setToolTipText("Select the data type to enter here");
		// add menu:
		final Menu menu = new Menu(typeButton);
		for (FieldType ft : supportedTypes) {
			MenuItem mitem = new MenuItem(menu, SWT.CHECK);
			mitem.setText(ft.toString());
			mitem.addSelectionListener(new FieldTypeSelectionListener(this, ft, callbacks));
		}
		new MenuItem(menu, SWT.SEPARATOR);
		// The push item after the separator clears the node; it gets no text here, and
		// TypeMenuShowListener receives both the menu and this item.
		MenuItem mitem = new MenuItem(menu, SWT.PUSH);
		mitem.addSelectionListener(new ClearNodeListener(this, node));
		menu.addMenuListener(new TypeMenuShowListener(this, menu, mitem));

		typeButton.addSelectionListener(new TypeButtonSelectionListener(this, menu));
		// Runs only after the type button exists, because setValue sets the button's image and
		// text.
		setValue(type, value);
		updateColors();
	}

	/**
	 * Define the layout of this container
	 */
	protected void createLayout() {
		setLayout(LayoutBuilder.fillDefaults()
				.numColumns(2)
				.equalWidth(false)
				.spacing(5, 5)
				.margins(0, 0)
				.create());
	}

	/**
	 * Set the value of this editor, setup the specific value editor
	 * @param fieldType
	 * @param value
	 */
	protected void setValue(FieldType fieldType, Object value) {
		// validate initial value
		if (!supportedTypes.contains(fieldType)) {
			// Unsupported types fall back to STRING with the value's text, so a value 42 becomes
			// "42" and null becomes an empty string.
			fieldType = FieldType.STRING;
			value = value == null ? "" : value.toString();
		}
		currentDocument = new DocumentField("", fieldType, value);
		// setup valueWidget
		if (valueWidget != null) {
			// The old widget is disposed first, so only one value widget sits beside the type
			// button.
			valueWidget.dispose();
			valueWidget = null;
		}
		valueWidget = EditorFactory.createEditorWrapper(
				fieldType,
				this);
		valueWidget.setValue(value);
		if (valueWidget instanceof TextValueEditor) {
			TextValueEditor tve = (TextValueEditor) valueWidget;

			// Each text modification copies the text into currentDocument, fires a state change
			// and calls callbacks.onChanged.
			tve.getText().addModifyListener(e -> {
				currentDocument.setValue(tve.getValue());
				fireStateChanged();
				callbacks.onChanged();
			});
			tve.getText().addKeyListener(new ValueTextKeyListener(this));
		}
		else if (valueWidget instanceof DialogValueEditor) {
			DialogValueEditor dve = (DialogValueEditor) valueWidget;
			// Dialog-based editors report edits through a change listener rather than a text
			// widget, with the same write-back.
			dve.addChangeListener((e) -> {
				currentDocument.setValue(dve.getValue());
				fireStateChanged();
				callbacks.onChanged();
			});
		}
		// Fills and grabs in both directions so the value widget takes the column beside the type
		// button.
		valueWidget.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, true)
				.create());
		valueWidget.setCurrentValue(value);

		typeButton.setImage(StyledLabelProvider.iconFor(fieldType));

		updateTypeButton();
	}

	private void updateTypeButton() {
		if (SwtHelper.isWidgetNullOrDisposed(typeButton)) {
			return;
		}
		// The type name appears on the button only when QueryBuilder says type labels are shown;
		// otherwise only the icon marks the type.
		if (QueryBuilder.isShowTypeLabel()) {
			typeButton.setText(currentDocument == null ? "" : currentDocument.getFieldType().toString());
		} else {
			typeButton.setText("");
		}
	}

	@Override
	public DocumentField getDocument() {
		return currentDocument;
	}

	protected abstract void updateEditor();

	public static boolean isSupportedType(FieldType type) {
		// NULL, OBJECT and ARRAY count as supported here, though the type menu does not list them.
		return type == FieldType.NULL || type == FieldType.OBJECT || type == FieldType.ARRAY || supportedTypes.contains(type);
	}

	protected void changeType(FieldType type) {
		// Choosing the current type again leaves the value untouched.
		if (type == currentDocument.getFieldType()) {
			return;
		}
		Object converted = converter.convert(
				currentDocument.getFieldType(),
				currentDocument.getValue(),
				type);
		if (converted == null) {
			// default value for new type
			converted = converter.defaultValue(type);
		}
		setValue(type, converted);
		updateColors();
		// Lays out all descendants again, since setValue swapped the value widget.
		layout(true, true);
	}

	/**
	 * Update colors for this editor
	 */
	@Override
	void updateColors() {
		setBackground(getParent().getBackground());
		// Needs valueWidget to be set, which the constructor ensures by calling setValue before
		// updateColors.
		valueWidget.setBackground(getBackground());
	}

	/**
	 * Update UI for this editor
	 */
	@Override
	void refresh() {
		updateTypeButton();
		updateEditor();
		layout(true, true);
		updateColors();
	}

	/**
	 * Enable or disable this editor
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only live children are toggled; a null or disposed widget is skipped.
		if (!SwtHelper.isWidgetNullOrDisposed(valueWidget)) {
			valueWidget.setEnabled(enabled);
		}
		if (!SwtHelper.isWidgetNullOrDisposed(typeButton)) {
			typeButton.setEnabled(enabled);
		}
	}

	@Override
	void setInitialFocus() {
		// focus the value widget on startup unless it isn't a text field
		if (valueWidget instanceof TextValueEditor) {
			TextValueEditor tve = (TextValueEditor) valueWidget;
			if (!SwtHelper.isWidgetNullOrDisposed(tve.getText())) {
				tve.getText().setFocus();
			}
		}
		else {
			// this editor focuses itself for all other types
			super.setInitialFocus();
		}
	}
}

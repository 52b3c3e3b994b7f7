/*
 * Dialog that picks a new type for a source field and a fallback value used when a stored value
 * cannot be converted to that type. The upper section shows the field, its source and the counts
 * of its original types, and holds the type combo; the lower section hosts a ValueEditor built for
 * the currently chosen type. Changing the type rebuilds the editor and carries the previous
 * fallback value over by converting it from the old type. On OK, applyInput parses the editor text
 * into fallbackValue and keeps the dialog open on a parse error; callers then read getNewType and
 * getFallbackValue.
 */
package t3.eldanex.fieldedit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.reschema.model.SourceField;
import t3.utils.TextUtils;
import t3.utils.bson2.DocumentFactory;
import t3.utils.docsview.editors.EditorFactory;
import t3.utils.docsview.fieldeditor.ValueEditor;
import app.utils.document.FieldType;
import app.utils.gui.ContentViewer;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.json.DocumentParseException;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ChangeFieldTypeDialog extends BaseDialog {

	private SourceField sourceFieldEntry;
	private String sourceFieldName;
	/**
	 * Raw map from type to count; every value must be a Double, since the label text casts it.
	 */
	private Map originalTypeCounts;
	/**
	 * Choices for the type combo: FieldType.UNKNOWN first, shown as "No change", then every
	 * selectable type.
	 */
	private final List typeChoices;
	/**
	 * Type chosen before the current combo change; the selection listener updates it only after
	 * converting the old fallback value, so it serves as the conversion's source type.
	 */
	private FieldType newType = FieldType.STRING;
	/**
	 * Last fallback value; carried from one editor to the next when the type changes and replaced
	 * by the parsed editor text on OK.
	 */
	private Object fallbackValue = null;
	/**
	 * Null when EditorFactory has no editor for the selected type; fallbackHint then takes its
	 * place.
	 */
	private ValueEditor fallbackEditor;
	private Label fallbackHint;
	private ContentViewer typeCombo;
	private Composite fallbackSection;
	private Composite fallbackRow;
	private Composite fallbackHolder;

	public ChangeFieldTypeDialog(Shell parent, SourceField sourceFieldEntry, String sourceFieldName, Map originalTypeCounts) {
		super(parent);
		this.sourceFieldEntry = sourceFieldEntry;
		this.sourceFieldName = sourceFieldName;
		this.originalTypeCounts = originalTypeCounts;
		List list = new ArrayList();
		list.add(FieldType.UNKNOWN);
		list.addAll(Arrays.asList(FieldType.getSelectableTypes()));
		typeChoices = list;
	}


	/**
	 * Builds the header and the two-column properties grid and creates typeCombo, which
	 * refreshFallbackEditor reads, so it must run before createFallbackSection.
	 */
	private void createFieldPropertiesSection(Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(LayoutBuilder.create().columns(1).spacing(0, 0).margins(0, 0).build());
		panel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		Composite titleRow = new Composite(panel, SWT.NONE);
		titleRow.setLayout(LayoutBuilder.create().columns(1).padding(16, 16, 15, 10).build());
		titleRow.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		Label title = new Label(titleRow, SWT.LEFT);
		title.setFont(SystemFonts.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		title.setText("Field properties");
		title.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite internal = new Composite(panel, SWT.NONE);
		internal.setLayout(LayoutBuilder.create().columns(2).equalWidth(false).padding(16, 16, 10, 10).margins(8, 10).build());
		internal.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		new Label(internal, SWT.NONE).setText("Selected field:");
		Label fieldName = new Label(internal, SWT.NONE);
		fieldName.setText(sourceFieldEntry.getDisplayName());
		new Label(internal, SWT.NONE).setText("Source field:");
		Label sourceFieldInput = new Label(internal, SWT.NONE);
		sourceFieldInput.setText(sourceFieldName);
		new Label(internal, SWT.NONE).setText("Original field type:");
		Label alltypes = new Label(internal, SWT.NONE);

		// Each entry becomes its key text followed by its formatted count in parentheses, and
		// entries are joined with commas in the map's iteration order.
		List typenames = new ArrayList();
		Iterator iter = originalTypeCounts.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			typenames.add(entry.getKey().toString() + "(" + TextUtils.format(((Double) entry.getValue()).doubleValue()) + ")");
		}
		alltypes.setText(String.join(", ", typenames));

		new Label(internal, SWT.NONE).setText("New field type:");
		typeCombo = new ContentViewer(internal, typeChoices, (Function<FieldType, String>) type -> {
			if (type.equals(FieldType.UNKNOWN)) {
				return "No change";
			} else {
				return type.getDescription();
			}
		});
		typeCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// Order matters here: the editor is rebuilt for the new selection first, then the stored
		// fallback value is converted from newType, which still holds the previous type, into the
		// new one, and only afterwards is newType updated. The editor's resulting value becomes
		// fallbackValue, so the next switch converts from it. The fallback section is laid out
		// again to fit the new editor.
		typeCombo.onSelectionChanged(type -> {
			this.refreshFallbackEditor();
			if (this.fallbackEditor != null) {
				this.applyFallbackValue();
				this.fallbackValue = this.fallbackEditor.getValue();
			}

			this.newType = (FieldType) typeCombo.getSelectedValue();
			fallbackSection.layout();
		});
		// Fields with embedded children get a warning row spanning both columns about the type
		// change reaching every embedded field.
		if (sourceFieldEntry.hasChildren()) {
			final Group matrix = new Group(internal, SWT.SHADOW_NONE);
			matrix.setLayout(LayoutBuilder.create().columns(2).equalWidth(false).build());
			matrix.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).build());
			final Label warningImage = new Label(matrix, SWT.NONE);
			warningImage.setImage(IconRegistry.getIcon(IconKey.Warning));
			warningImage.setLayoutData(LayoutDataBuilder.create().align(SWT.CENTER, SWT.TOP).build());
			final Label warningText = new Label(matrix, SWT.WRAP);
			warningText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			warningText.setText("The selected field contains embedded fields. This operation will also overwrite the type of every embedded field.");
		}


	}

	/**
	 * Passes the previous type (newType), the stored fallbackValue and the target type to
	 * DocumentFactory.convertValue; a null result is replaced by the target type's default value.
	 */
	@SuppressWarnings("unchecked")
	private Object computeFallbackValue(FieldType fallbackType) {

		Object x = null;
		// If the previous value could not be converted to the chosen type, display the default value for this type.
		DocumentFactory factory = new DocumentFactory();
		x = factory.convertValue(this.newType, this.fallbackValue, fallbackType);
		if (x == null) {
			x = factory.defaultValue(fallbackType);
		}
		return x;
	}

	/**
	 * Does nothing until both the editor and the combo exist; otherwise fills the editor with the
	 * value converted for the combo's current type.
	 */
	protected void applyFallbackValue() {
		if (this.fallbackEditor != null && this.typeCombo != null) {
			FieldType fallbackType = (FieldType) typeCombo.getSelectedValue();
			this.fallbackEditor.setValue(this.computeFallbackValue(fallbackType));
		}
	}

	/**
	 * Builds the lower section: a title, the explanatory hint inside fallbackSection, and a row
	 * where the label takes one column and fallbackHolder the other three. The holder is the
	 * parent of every editor refreshFallbackEditor creates, so it must exist before that call at
	 * the end.
	 */
	private void createFallbackSection(Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(LayoutBuilder.create().columns(1).spacing(0, 0).margins(0, 0).build());
		panel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		Composite titleRow = new Composite(panel, SWT.NONE);
		titleRow.setLayout(LayoutBuilder.create().columns(1).padding(16, 16, 15, 10).margins(0, 3).build());
		titleRow.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		Label title = new Label(titleRow, SWT.LEFT);
		title.setFont(SystemFonts.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		title.setText("Fallback value");
		title.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fallbackSection = new Composite(panel, SWT.NONE);
		fallbackSection.setLayout(LayoutBuilder.create().columns(2).equalWidth(false).padding(16, 16, 10, 10).margins(8, 10).build());
		fallbackSection.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		Label hintLabel = new Label(fallbackSection, SWT.WRAP);
		hintLabel.setText(
				"Dataforge will attempt to convert the fields' values according to the new type. If this conversion fails "
						+
						"the Fallback Value will be used instead.\n\nExample:\n" +
						"The value 3 can be converted to the string \"3\". However, the string \"Foo\" cannot be converted to an Integer, and in this case, " +
						"the Fallback Value is used as the field's new value."
		);
		hintLabel.setLayoutData(LayoutDataBuilder.create().span(2, 1).grab(true, false).build());

		this.fallbackRow = new Composite(panel, SWT.NONE);
		this.fallbackRow.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
		// Four equal columns split the row one to three between the label and the editor holder.
		this.fallbackRow.setLayout(LayoutBuilder.create().columns(4).equalWidth(true).padding(20, 0, -10, -10).build());


		Label fallbackLabel = new Label(this.fallbackRow, SWT.NONE);
		fallbackLabel.setText("Fallback value:");
		fallbackLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());

		this.fallbackHolder = new Composite(this.fallbackRow, SWT.NONE);
		this.fallbackHolder.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).spacing(0, 0).build());
		this.fallbackHolder.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 40).span(3, 1).grab(true, false).build());

		this.refreshFallbackEditor();
	}

	/**
	 * Disposes the current editor and hint before building the next one, so the holder carries a
	 * single control for the current type. When EditorFactory returns null for the type, a label
	 * says fallback values are not supported instead. fitShellSize then resizes the shell around
	 * whichever control now sits in the holder.
	 */
	private void refreshFallbackEditor() {

		if (this.fallbackEditor != null) {
			this.fallbackEditor.dispose();
			this.fallbackEditor = null;
		}

		if (fallbackHint != null) {
			fallbackHint.dispose();
			fallbackHint = null;
		}

		this.fallbackEditor = EditorFactory.createEditorWrapper((FieldType) this.typeCombo.getSelectedValue(), this.fallbackHolder);

		if (this.fallbackEditor == null) {
			fallbackHint = new Label(this.fallbackHolder, SWT.NONE);
			fallbackHint.setText("The selected type does not support fallback values.");
			fallbackHint.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
		} else {
			this.fallbackEditor.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
		}

		fitShellSize();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// The container from super.createDialogArea gets zero margins and spacing and a width hint
		// of 440, so the two sections sit edge to edge.
		Composite area = (Composite)super.createDialogArea(parent);
		area.setLayout(LayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
		area.setLayoutData(LayoutDataBuilder.create().hint(440, SWT.DEFAULT).build());
		// Properties come first because they create typeCombo, which createFallbackSection reads
		// when it builds the first editor.
		this.createFieldPropertiesSection(area);
		this.createFallbackSection(area);
		return area;
	}


	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Change type");
	}

	@Override
	protected void okPressed()
	{
		if (applyInput())
			super.okPressed();
	}

	/**
	 * @return if the input can be successfully parsed into the editor's value
	 */
	protected boolean applyInput()
	{
		// The type is read fresh from the combo. With an editor, its text is parsed; a
		// DocumentParseException shows an error with line and column, puts the caret at the
		// failing offset and returns false so the dialog stays open. Without an editor, the
		// fallback becomes the default value of the chosen type.
		this.newType = (FieldType) typeCombo.getSelectedValue();
		if (this.fallbackEditor != null) {
			try {
				this.fallbackValue = this.fallbackEditor.parseValue();
			} catch (DocumentParseException e) {
				// The editor is read-only while the error message is shown and editable again
				// afterwards; the disposed check guards the caret move and focus.
				this.fallbackEditor.setReadOnly(true);
				MessageDialogs.showError(this.getShell(), "Input Parse Error", "Invalid input: " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
				if (!this.fallbackEditor.isDisposed()) {
					this.fallbackEditor.getText().setSelection(e.getOffset());
					this.fallbackEditor.getText().setFocus();
				}

				this.fallbackEditor.setReadOnly(false);
				return false;
			}
		} else {
			this.fallbackValue = new DocumentFactory().defaultValue(this.newType);
		}
		return true;
	}

	/**
	 * Holds the type from the last combo change or OK; FieldType.UNKNOWN is the entry labelled "No
	 * change".
	 */
	public FieldType getNewType()
	{
		return newType;
	}

	public Object getFallbackValue()
	{
		return this.fallbackValue;
	}

	/** The chosen type, after OK. */
	public FieldType getFieldType()
	{
		return getNewType();
	}

	/** The fallback value for the chosen type, after OK. */
	public Object getValue()
	{
		return getFallbackValue();
	}
}

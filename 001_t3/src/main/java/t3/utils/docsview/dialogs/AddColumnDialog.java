/*
 * Shows a name field and a read-only combo of the selectable field types. On OK, the trimmed name
 * and the chosen type are copied into fields that the getters return after the dialog has closed.
 * Until OK, getName returns "" and getType returns STRING.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;

/**
 * Asks for the name and type of a column (field) to add to the table.
 */
public class AddColumnDialog extends Dialog {

	/**
	 * The combo is filled in this array's order, so combo index i stands for types[i].
	 */
	private final FieldType[] types = FieldType.getSelectableTypes();
	private Text nameField;
	private Combo typeCombo;
	private String name = "";
	private FieldType type = FieldType.STRING;

	public AddColumnDialog(Shell parent) {
		super(parent);
	}

	public String getName() {
		return name;
	}

	public FieldType getType() {
		return type;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add Field (Column)");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("Field name:");
		nameField = new Text(area, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 250;
		nameField.setLayoutData(data);
		new Label(area, SWT.NONE).setText("Type:");
		typeCombo = new Combo(area, SWT.READ_ONLY);
		for (FieldType t : types) {
			typeCombo.add(t.getDescription());
		}
		// If STRING is not among the selectable types, indexOf gives -1 and nothing is
		// preselected.
		typeCombo.select(java.util.Arrays.asList(types).indexOf(FieldType.STRING));
		return area;
	}

	@Override
	protected void okPressed() {
		// The values are read before super.okPressed, which closes the dialog and disposes its
		// widgets; an empty name is accepted as "".
		name = nameField.getText().trim();
		// With no selection the index is -1, so max picks the first type.
		type = types[Math.max(0, typeCombo.getSelectionIndex())];
		super.okPressed();
	}
}

/*
 * Builds the SQL export options form: a table name field and format combo in a two-column grid,
 * three statement check boxes, and a schema check box with its text field. Each control has a
 * small listener that writes its value straight into the options object held here, reaching the
 * widgets through the package-private fields. setOptions swaps in another object and pushes its
 * values into the controls through updateControls.
 */
package t3.utils.export.sqlopts;

import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.veltavio.SqlFormat;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.TextUtils;
import t3.utils.export.formatoptions.SqlExportOptions;

public class SqlOptionsComposite extends Composite {
	/**
	 * Starts as a default SqlExportOptions. Listeners write into whichever object this field holds
	 * at event time, so replacing it redirects later edits.
	 */
	SqlExportOptions options = new SqlExportOptions();
	final Text tableNameField;
	final Combo formatCombo;
	final Button createTableButton;
	final Button dropTableButton;
	final Button primaryKeyButton;
	final Button schemaButton;
	final Text schemaText;

	public SqlOptionsComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(LayoutBuilder.column().build());

		Composite container = new Composite(this, SWT.NONE);
		container.setLayout(LayoutBuilder.grid().margins(0, 0).columns(2).build());
		Label tableLabel = new Label(container, SWT.NONE);
		tableLabel.setText("SQL Table Name:");
		tableLabel.setLayoutData(LayoutDataBuilder.newData().size(110, SWT.DEFAULT).build());
		tableNameField = (Text) WidgetFactory.TextFactory.create(container);
		tableNameField.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).build());
		tableNameField.addModifyListener(new TableNameListener(this));
		Label formatLabel = new Label(container, SWT.NONE);
		formatLabel.setText("SQL Format:");
		formatLabel.setLayoutData(LayoutDataBuilder.newData().size(110, SWT.DEFAULT).build());
		formatCombo = (Combo) WidgetFactory.ComboFactory.create(container);
		// The items follow the order of availableExportFormats(), which FormatSelectionListener
		// uses to map a selected index back to a format.
		formatCombo.setItems(SqlFormat.availableExportFormats().stream().map(f -> f.getDisplayName()).collect(Collectors.toList()).toArray(new String[0]));
		formatCombo.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).build());
		formatCombo.addSelectionListener(new FormatSelectionListener(this));
		formatCombo.setToolTipText("Select the SQL format that is closest to the database server you are targeting.\nFormats with a minimal server version will enable additional export features, but are less compatible.");

		// These check boxes sit directly in this composite's column layout, below the grid
		// container.
		createTableButton = new Button(this, SWT.CHECK);
		dropTableButton = new Button(this, SWT.CHECK);
		primaryKeyButton = new Button(this, SWT.CHECK);
		createTableButton.setText("Add 'CREATE TABLE' statement");
		createTableButton.addSelectionListener(new CreateTableListener(this));
		dropTableButton.setText("Add 'DROP TABLE IF EXISTS' statement");
		dropTableButton.addSelectionListener(new DropTableListener(this));
		primaryKeyButton.setText("Use an extra, automatically incremented column as primary key, instead of MongoDB's _id field");
		primaryKeyButton.addSelectionListener(new PrimaryKeyListener(this));
		primaryKeyButton.setToolTipText("Select this if your _id field causes collision when importing the generated SQL file.");

		Composite schemaContainer = new Composite(this, SWT.NONE);
		schemaContainer.setLayout(LayoutBuilder.grid().margins(0, 0).columns(2).build());
		schemaContainer.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).build());
		schemaButton = new Button(schemaContainer, SWT.CHECK);
		schemaText = (Text) WidgetFactory.TextFactory.create(schemaContainer);
		// The width of 200 is scaled for the display, and -1 leaves the height at its default.
		schemaText.setLayoutData(LayoutDataBuilder.newData().size(SwtHelper.scaleX(200), -1).build());
		schemaButton.setText("Target a specific schema/database:");
		schemaButton.setToolTipText("Uses fully qualified identifiers to make the script independent of the selected/active database or schema.");
		schemaButton.addSelectionListener(new SchemaToggleListener(this));
		schemaText.addModifyListener(new SchemaTextListener(this));

		// The modify listeners are attached before this call, so its setText calls fire them and
		// write the displayed text back into options.
		updateControls(options);
	}

	public SqlExportOptions getOptions() {
		return options;
	}

	/**
	 * The given object is held as is, without copying, and the controls are refreshed from it.
	 */
	void setOptions(SqlExportOptions options) {
		this.options = options;
		updateControls(options);
	}

	/**
	 * String.valueOf shows a null table name as the text "null". A null format selects combo index
	 * 0; otherwise the format's ordinal is used. The drop and primary-key boxes are enabled only
	 * while CREATE TABLE is on, matching CreateTableListener. The schema box is ticked only for a
	 * non-empty name.
	 */
	private void updateControls(SqlExportOptions options) {
		tableNameField.setText(String.valueOf(options.tableName));
		SqlFormat format = options.sqlFormat;
		formatCombo.select(format != null ? format.ordinal() : 0);
		createTableButton.setSelection(options.useCreateTableStmt);
		dropTableButton.setEnabled(options.useCreateTableStmt);
		primaryKeyButton.setEnabled(options.useCreateTableStmt);
		dropTableButton.setSelection(options.useDropTableStmt);
		primaryKeyButton.setSelection(options.useAutoPrimaryKey);
		boolean hasSchema = !TextUtils.nullToEmpty(options.schemaName).isEmpty();
		schemaButton.setSelection(hasSchema);
		schemaText.setEnabled(hasSchema);
		schemaText.setText(TextUtils.nullToEmpty(options.schemaName));
	}
}

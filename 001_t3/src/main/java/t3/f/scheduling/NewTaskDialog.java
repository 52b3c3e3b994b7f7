/*
 * Lets the user pick which kind of task to create from a column of radio buttons, with Import and
 * SQL Migration each paired with a combo of variants. Each radio's listener calls a select method,
 * which records the chosen TaskType, enables OK and enables only that radio's combo. create builds
 * the widgets, fetches the OK button, then restores the last choice from a property store; close
 * writes the choice back, so the dialog reopens on it.
 */
package t3.f.scheduling;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.ComboSelector;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.appprops.PropertyStore;
import t3.utils.appprops.SettingsManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class NewTaskDialog extends BaseDialog {
	/**
	 * Settings scoped to this dialog; the last choice is written with toString under
	 * "lastSelected" and read back through TaskType.valueOf.
	 */
	private PropertyStore propertyStore = SettingsManager.getInstance().getStore("newTaskDialog");
	private Button importButton;
	/**
	 * Package-visible so ImportSelectionListener can read the entry the combo currently shows.
	 */
	ComboSelector importCombo;
	private Button migrationButton;
	ComboSelector migrationCombo;
	private Button compareButton;
	private Button exportButton;
	private Button reschemaButton;
	private Button maskingButton;
	/**
	 * Set in create once the button bar exists; every select method enables it, so none of them
	 * may run earlier.
	 */
	private Button okButton;
	/**
	 * Returned to the caller; stays null until a radio or combo entry is chosen or a stored choice
	 * is restored.
	 */
	private TaskType selectedType;

	public NewTaskDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// Two columns: each row pairs a radio button on the left with a combo or hidden
		// placeholder on the right.
		area.setLayout(LayoutBuilder.newBuilder()
				.withColumns(2)
				.withPaddings(8, 8, 8, 0)
				.build());

		area.setLayoutData(LayoutDataBuilder.newBuilderFill()
				.withAlignment(SWT.FILL, SWT.FILL)
				.withGrab(true, true)
				.build());

		Label label = new Label(area, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.newBuilderFill().withSpan(2, 1).build());
		label.setText("Select the type of task you would like to create:\n");

		importButton = new Button(area, SWT.RADIO);
		importButton.setLayoutData(LayoutDataBuilder.newBuilderFill().build());
		importButton.setText("Import");

		importCombo = new ComboSelector(area, (Function<TaskType, String>) TaskType::getDescription);
		importCombo.setItems(Arrays.asList(
				TaskType.JSON_IMPORT, TaskType.CSV_IMPORT,
				TaskType.SQL_IMPORT, TaskType.BSON_FOLDER_IMPORT,
				TaskType.BSON_ARCHIVE_IMPORT, TaskType.COLLECTION_IMPORT), TaskType.JSON_IMPORT);
		// The combo is enabled only through selectImportType, which already enables OK, so picking
		// an entry just needs to record it as the chosen type.
		importCombo.setSelectionHandler((Consumer<TaskType>) type -> selectedType = type);
		importCombo.setEnabled(false);
		importCombo.setLayoutData(LayoutDataBuilder.newBuilderFill()
				.withAlignment(SWT.FILL, SWT.FILL)
				.build());

		importButton.addSelectionListener(new ImportSelectionListener(this));

		migrationButton = new Button(area, SWT.RADIO);
		migrationButton.setLayoutData(LayoutDataBuilder.newBuilderFill().build());
		migrationButton.setText("SQL Migration");

		migrationCombo = new ComboSelector(area, (Function<TaskType, String>) TaskType::getDescription);
		migrationCombo.setItems(Arrays.asList(
				TaskType.MIGRATION_FROM_SQL, TaskType.MIGRATION_TO_SQL), TaskType.MIGRATION_FROM_SQL);
		migrationCombo.setLayoutData(LayoutDataBuilder.newBuilderFill()
				.withAlignment(SWT.FILL, SWT.FILL)
				.build());

		migrationButton.addSelectionListener(new MigrationSelectionListener(this));

		// Records a picked migration entry as the chosen type, like the import combo's handler.
		migrationCombo.setSelectionHandler((Consumer<TaskType>) type -> selectedType = type);

		compareButton = new Button(area, SWT.RADIO);
		compareButton.setLayoutData(LayoutDataBuilder.newBuilderFill().build());
		// A doubled ampersand shows one literal ampersand, because a single one marks a mnemonic
		// in SWT button text.
		compareButton.setText("Data Compare && Sync");
		compareButton.addSelectionListener(new CompareSelectionListener(this));

		// Hidden combos keep the two-column grid aligned
		ComboSelector placeholderCombo = new ComboSelector(area, (Function<TaskType, String>) TaskType::getDescription);
		placeholderCombo.setVisible(false);

		exportButton = new Button(area, SWT.RADIO);
		exportButton.setLayoutData(LayoutDataBuilder.newBuilderFill().build());
		exportButton.setText("Export");
		exportButton.addSelectionListener(new ExportSelectionListener(this));

		ComboSelector placeholderCombo2 = new ComboSelector(area, (Function<TaskType, String>) TaskType::getDescription);
		placeholderCombo2.setVisible(false);

		maskingButton = new Button(area, SWT.RADIO);
		maskingButton.setText("Data Masking");
		maskingButton.addSelectionListener(new MaskingSelectionListener(this));

		ComboSelector placeholderCombo3 = new ComboSelector(area, (Function<TaskType, String>) TaskType::getDescription);
		placeholderCombo3.setVisible(false);

		reschemaButton = new Button(area, SWT.RADIO);
		reschemaButton.setLayoutData(LayoutDataBuilder.newBuilderFill().build());
		reschemaButton.setText("Reschema");
		reschemaButton.addSelectionListener(new ReschemaSelectionListener(this));

		ComboSelector placeholderCombo4 = new ComboSelector(area, (Function<TaskType, String>) TaskType::getDescription);
		placeholderCombo4.setVisible(false);

		return area;
	}

	/**
	 * Checks one radio from the stored type and runs its select method so selectedType, OK and the
	 * combos agree. A missing or empty value falls back to JSON import; a value with no matching
	 * constant leaves nothing selected. Any type outside the six explicit branches counts as an
	 * import variant, e.g. a stored CSV_IMPORT checks Import and shows CSV_IMPORT in the combo.
	 */
	private void restoreSelection() {
		String lastSelected = propertyStore.getString("lastSelected", null);
		if (Strings.isNullOrEmpty(lastSelected)) {
			importButton.setSelection(true);
			importCombo.select(TaskType.JSON_IMPORT);
			selectImportType(TaskType.JSON_IMPORT);
		} else {
			try {
				TaskType taskType = TaskType.valueOf(lastSelected);

				if (taskType.equals(TaskType.DCS)) {
					compareButton.setSelection(true);
					selectCompare();
				} else if (taskType.equals(TaskType.MIGRATION_FROM_SQL)) {
					migrationButton.setSelection(true);
					migrationCombo.select(TaskType.MIGRATION_FROM_SQL);
					selectMigrationType(TaskType.MIGRATION_FROM_SQL);
				} else if (taskType.equals(TaskType.MIGRATION_TO_SQL)) {
					migrationButton.setSelection(true);
					migrationCombo.select(TaskType.MIGRATION_TO_SQL);
					selectMigrationType(TaskType.MIGRATION_TO_SQL);
				} else if (taskType.equals(TaskType.EXPORT)) {
					exportButton.setSelection(true);
					selectExport();
				} else if (taskType.equals(TaskType.DATA_MASKING)) {
					maskingButton.setSelection(true);
					selectMasking();
				} else if (taskType.equals(TaskType.RESCHEMA)) {
					reschemaButton.setSelection(true);
					selectReschema();
				} else {
					importButton.setSelection(true);
					importCombo.select(taskType);
					selectImportType(taskType);
				}
			} catch (IllegalArgumentException e) {
				// unknown stored value: nothing is preselected
			}
		}
	}

	/**
	 * Each select method records the chosen type, enables OK and enables only the combo paired
	 * with its radio, disabling the other; all of them depend on okButton having been set in
	 * create.
	 */
	final void selectImportType(TaskType type) {
		importCombo.setEnabled(true);
		selectedType = type;
		okButton.setEnabled(true);
		migrationCombo.setEnabled(false);
	}

	final void selectCompare() {
		importCombo.setEnabled(false);
		selectedType = TaskType.DCS;
		okButton.setEnabled(true);
		migrationCombo.setEnabled(false);
	}

	/**
	 * Callers pass the migration combo's current or restored entry, keeping the chosen type equal
	 * to what the combo shows.
	 */
	final void selectMigrationType(TaskType type) {
		importCombo.setEnabled(false);
		selectedType = type;
		okButton.setEnabled(true);
		migrationCombo.setEnabled(true);
	}

	final void selectExport() {
		importCombo.setEnabled(false);
		selectedType = TaskType.EXPORT;
		okButton.setEnabled(true);
		migrationCombo.setEnabled(false);
	}

	final void selectReschema() {
		importCombo.setEnabled(false);
		selectedType = TaskType.RESCHEMA;
		okButton.setEnabled(true);
		migrationCombo.setEnabled(false);
	}

	final void selectMasking() {
		importCombo.setEnabled(false);
		selectedType = TaskType.DATA_MASKING;
		okButton.setEnabled(true);
		migrationCombo.setEnabled(false);
	}

	@Override
	public void create() {
		super.create();
		getShell().setText("New Task");

		// Fetched after super.create has built the button bar, and before restoreSelection, whose
		// select calls enable it.
		okButton = getButton(Window.OK);

		restoreSelection();
	}

	public TaskType getSelectedType() {
		return selectedType;
	}

	@Override
	public boolean close() {
		// Runs on every close, whichever button closed the dialog; a null choice leaves the stored
		// value as it was.
		if (selectedType != null) {
			propertyStore.setString("lastSelected", selectedType.toString());
		}

		return super.close();
	}
}

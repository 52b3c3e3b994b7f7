/*
 * Builds a picker for the collections of one database: an info bar, a prompt, a name field and a
 * one-column table filled from connectionManager.getCollectionNames. okPressed gathers the typed
 * name and any selected rows into selectedCollections, which getSelectedCollections hands back.
 * Enter in the field or the table, and a double click on the table, all reach okPressed through
 * the listener classes. afterCreate and okPressed use widgets stored by createDialogArea, so that
 * method must run first.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.utils.TextUtils;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

/**
 * Lets the user type a collection name or choose collections of a database.
 *
 */
public class CollectionPickerDialog extends BaseDialog {

	protected MongoConnection connectionManager;
	protected String databaseName;
	protected String message;

	/**
	 * Filled only by okPressed, which appends without clearing; getSelectedCollections returns
	 * this same list.
	 */
	private List selectedCollections = new ArrayList<>();
	private Table collectionTable;
	private Text nameText;
	private DatabaseInfoBar browser;
	private Label promptLabel;
	/** Whether the page is being used for choosing multiple collections */
	private boolean choiceMode;

	/**
	 * Create the dialog.
	 */
	public CollectionPickerDialog(Shell parentShell, MongoConnection connectionManager, String db, String title, String msg, boolean choice) {
		super(parentShell);
		this.connectionManager = connectionManager;
		this.databaseName = db;
		this.message = msg;
		this.choiceMode = choice;
		this.setTitle(title);
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// The height hint is two thirds of the unscaled shell height, multiplied before dividing,
		// so an unscaled height of 600 gives 400.
		container.setLayoutData(LayoutDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true)
				.hint(450, SwtHelper.unscaleY(this.getShell().getSize().y) * 2 / 3).create());

		// Connection and database are applied to the bar again in afterCreate, followed by a
		// layout.
		this.browser = DatabaseInfoBar.create(container, this.connectionManager, this.databaseName, null, ObjectKind.COLLECTION, Optional.empty());

		this.promptLabel = new Label(container, SWT.NONE);
		this.promptLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false)
				.indent(0, 10).create());

		this.nameText = (Text) WidgetFactory.bareTreeFactory.createWidget(container);
		this.nameText.setLayoutData(LayoutDataBuilder.fillDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false)
				.create());
		this.nameText.addKeyListener(new NameKeyListener(this));

		Label label = new Label(container, SWT.NONE);
		// The wording follows choiceMode through TextUtils.singularOrPlural.
		label.setText("Or choose " + TextUtils.singularOrPlural("collection", !this.choiceMode) + ":");

		Composite tableContainer = new Composite(container, SWT.NONE);
		tableContainer.setLayoutData(LayoutDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true)
				.create());

		// choiceMode decides which factory builds the table; both results are cast to Table.
		this.collectionTable = this.choiceMode ?
				(Table) WidgetFactory.fullTable.createWidget(tableContainer)
			  : (Table) WidgetFactory.fullTreeFactory.createWidget(tableContainer);
		TableColumn tableColumn = new TableColumn(this.collectionTable, SWT.NONE);
		tableColumn.setText("Collections");
		// TableColumnLayout must sit on a composite holding only the table, hence tableContainer;
		// the single weighted column takes all its width.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableColumnLayout.setColumnData(tableColumn, new ColumnWeightData(20));
		tableContainer.setLayout(tableColumnLayout);
		TableViewer tableViewer = new TableViewer(this.collectionTable);
		TableViewerColumn tableViewerWalletRecord = new TableViewerColumn(tableViewer, tableColumn);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewerWalletRecord.setLabelProvider(new CollectionLabelProvider(this));
		// Each element of the returned collection becomes a row whose data is that element, which
		// okPressed later casts to String.
		tableViewer.setInput(this.connectionManager.getCollectionNames(this.databaseName, true, true));
		this.collectionTable.addMouseListener(new OkOnDoubleClickListener(this));
		this.collectionTable.addKeyListener(new TableKeyListener(this));

		// Focus starts in the name field, so typing and Enter go to NameKeyListener first.
		this.nameText.setFocus();

		return container;
	}

	@Override
	protected void afterCreate() {
		this.browser.setConnection(this.connectionManager);
		this.browser.setDatabase(this.databaseName);
		this.browser.layout();
		// The prompt text is set here, after the label exists, rather than when the label is
		// built.
		this.promptLabel.setText(this.message);
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		this.createButton(parent, IDialogConstants.OK_ID, "Choose", true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@Override
    protected void okPressed() {
		// A typed name is kept alongside selected rows and comes first: typing logs and selecting
		// users gives [logs, users]. The text is not trimmed, so spaces alone count as a name.
		if (!this.nameText.getText().isEmpty()){
			this.selectedCollections.add(this.nameText.getText());
		}
		TableItem[] selection = this.collectionTable.getSelection();
		// An empty selection adds nothing, leaving only the typed name, or an empty list if none
		// was typed.
		if(selection != null && selection.length > 0) {
			for(TableItem item : selection) {
				this.selectedCollections.add((String) item.getData());
			}
		}
        super.okPressed();
    }

	public List getSelectedCollections(){
		return this.selectedCollections;
	}




}

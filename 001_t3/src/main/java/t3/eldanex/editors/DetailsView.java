/*
 * The mapping tab stacks two hosts, each with a StackLayout that shows one child at a time.
 * showField picks the upper panel by the mapping's class and the lower one by its relationship's
 * class, fills both, and raises them, with an empty label where no panel fits. refresh re-runs
 * showField on the remembered relation or field. showSession clears the log tab and starts a chain
 * of display timers: every 500 ms the chain appends the session's new log lines, and it ends once
 * the view is disposed or another session replaces it. showProgress sets the progress label and
 * pulls the log at the same time.
 */
package t3.eldanex.editors;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import t3.utils.bson2.DocumentFactory;
import t3.utils.sqlexport.ProgressSnapshot;
import t3.utils.sqlexport.mongomappings.ArrayRowsMapping;
import t3.utils.sqlexport.mongomappings.ChildForeignKeyMapping;
import t3.utils.sqlexport.mongomappings.CollectionFieldMapping;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.ColumnFieldMapping;
import t3.utils.sqlexport.mongomappings.EmbeddedMapping;
import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.ParentForeignKeyMapping;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.model.ExportFieldCatalog;

/**
 * The lower part of an export editor: the settings of the selected mapping (a panel for its kind
 * of mapping above one for its relationship), the sampled source documents and the log and
 * progress of the running export.
 */
class DetailsView extends Composite {

	// how often the log of a running export is read again, in ms
	private static final int LOG_REFRESH_MS = 500;

	private final TabFolder tabs;
	private final TabItem mappingTab;
	private final TabItem documentsTab;
	private final TabItem logTab;

	/**
	 * Every panel is created once as a child of its host, and showPanels only changes which one is
	 * on top.
	 */
	private final Composite mappingPanelHost;
	private final StackLayout mappingStack = new StackLayout();
	private final Composite relationPanelHost;
	private final StackLayout relationStack = new StackLayout();
	private final Label emptyMappingLabel;
	private final Label emptyRelationLabel;
	private final DocumentCollectionPanel documentPanel;
	private final BasicFieldEditor columnPanel;
	private final EmbeddedObjectEditor objectPanel;
	private final ArrayIndexMappingPanel arrayIndexPanel;
	private final IndexColumnPanel arrayRowsPanel;
	private final ParentTableForeignKeyPanel parentKeyPanel;
	private final NewTableForeignKeyPanel childKeyPanel;
	private final ParentTablePanel embeddedPanel;

	private final Text documentsText;
	private final Label progressLabel;
	private final Text logText;

	/**
	 * relation is the root mapping given to showMapping; field is the mapping whose settings are
	 * shown, which is either relation itself or a mapping below it.
	 */
	private RelationMapping relation;
	private FieldMapping field;
	private SqlRecordSession session;
	/**
	 * The number of log lines already appended to logText, so updateLog never appends a line
	 * twice; showSession sets it back to 0.
	 */
	private int shownLogLines;

	DetailsView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		tabs = new TabFolder(this, SWT.TOP);

		Composite mappingArea = new Composite(tabs, SWT.NONE);
		mappingArea.setLayout(new GridLayout(1, false));
		mappingPanelHost = new Composite(mappingArea, SWT.NONE);
		mappingPanelHost.setLayout(mappingStack);
		mappingPanelHost.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		emptyMappingLabel = new Label(mappingPanelHost, SWT.WRAP);
		emptyMappingLabel.setText("Select a mapping to see its settings.");
		documentPanel = new DocumentCollectionPanel(mappingPanelHost);
		columnPanel = new BasicFieldEditor(mappingPanelHost);
		objectPanel = new EmbeddedObjectEditor(mappingPanelHost);
		arrayIndexPanel = new ArrayIndexMappingPanel(mappingPanelHost);
		arrayRowsPanel = new IndexColumnPanel(mappingPanelHost);
		relationPanelHost = new Composite(mappingArea, SWT.NONE);
		relationPanelHost.setLayout(relationStack);
		relationPanelHost.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// This label has no text, so a mapping without a relationship leaves the lower area blank.
		emptyRelationLabel = new Label(relationPanelHost, SWT.NONE);
		parentKeyPanel = new ParentTableForeignKeyPanel(relationPanelHost);
		childKeyPanel = new NewTableForeignKeyPanel(relationPanelHost);
		embeddedPanel = new ParentTablePanel(relationPanelHost);
		mappingTab = new TabItem(tabs, SWT.NONE);
		mappingTab.setText("Mapping");
		mappingTab.setControl(mappingArea);

		documentsText = new Text(tabs, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		documentsTab = new TabItem(tabs, SWT.NONE);
		documentsTab.setText("Sample Documents");
		documentsTab.setControl(documentsText);

		Composite logArea = new Composite(tabs, SWT.NONE);
		logArea.setLayout(new GridLayout(1, false));
		progressLabel = new Label(logArea, SWT.NONE);
		progressLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		logText = new Text(logArea, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		logText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		logTab = new TabItem(tabs, SWT.NONE);
		logTab.setText("Export Log");
		logTab.setControl(logArea);

		// A StackLayout with no topControl shows nothing, so both hosts start on their
		// placeholders.
		showPanels(emptyMappingLabel, emptyRelationLabel);
	}

	/** Shows the settings of the relation mapping itself. */
	void showMapping(RelationMapping relation) {
		this.relation = relation;
		showField(relation);
	}

	/** Shows the settings of the given mapping: its kind of mapping and its relationship. */
	void showField(FieldMapping field) {
		this.field = field;
		// This stays null for a null field or for a class none of the checks match, and the
		// placeholder label is shown in that case.
		MappingPanelBase mappingPanel = null;
		if (field instanceof RelationMapping) {
			mappingPanel = documentPanel;
		} else if (field instanceof ColumnFieldMapping) {
			mappingPanel = columnPanel;
		} else if (field instanceof ArrayRowsMapping) {
			mappingPanel = arrayRowsPanel;
		} else if (field instanceof CollectionFieldMapping) {
			// Within a CollectionFieldMapping, one whose export field has the catalog's array type
			// gets the array index panel; one with no export field or any other type gets the
			// embedded object editor.
			boolean isArray = field.getExportField() != null
					&& field.getExportField().getType() == ExportFieldCatalog.arrayType();
			mappingPanel = isArray ? arrayIndexPanel : objectPanel;
		}
		// A null field gives a null relationship, so the blank relation label is shown.
		CollectionMapping relationship = field == null ? null : field.getRelationship();
		MappingPanelBase relationPanel = null;
		if (relationship instanceof ParentForeignKeyMapping) {
			relationPanel = parentKeyPanel;
		} else if (relationship instanceof ChildForeignKeyMapping) {
			relationPanel = childKeyPanel;
		} else if (relationship instanceof EmbeddedMapping) {
			relationPanel = embeddedPanel;
		}
		// The panels are filled before showPanels, so the layout pass there sizes them with the
		// new content.
		if (mappingPanel != null) {
			mappingPanel.setMapping(field);
		}
		if (relationPanel != null) {
			relationPanel.setMapping(relationship);
		}
		showPanels(mappingPanel != null ? mappingPanel : emptyMappingLabel,
				relationPanel != null ? relationPanel : emptyRelationLabel);
	}

	private void showPanels(org.eclipse.swt.widgets.Control mappingPanel, org.eclipse.swt.widgets.Control relationPanel) {
		mappingStack.topControl = mappingPanel;
		relationStack.topControl = relationPanel;
		// layout(true, true) drops cached sizes all the way down. The parent, which holds both
		// hosts in one grid, is laid out again because the newly raised panels can change the
		// hosts' heights and so the place of the lower host.
		mappingPanelHost.layout(true, true);
		relationPanelHost.layout(true, true);
		mappingPanelHost.getParent().layout(true, true);
	}

	/**
	 * Reads the shown mapping's settings again.
	 *
	 * @param reset show the relation mapping's own settings instead of the selected mapping's
	 * @param enabled whether the settings can be edited
	 */
	void refresh(boolean reset, boolean enabled) {
		// There are three cases: reset shows the relation; a field that is the relation or whose
		// mapping set is the relation is shown again; anything else, including a null field, falls
		// back to the relation.
		if (reset) {
			showField(relation);
		} else if (field != null && (field == relation || field.getMappingSet() == relation)) {
			showField(field);
		} else {
			showField(relation);
		}
		// Disabling the mapping area's composite blocks input to every panel inside it.
		mappingTab.getControl().setEnabled(enabled);
	}

	/** Shows the sampled source documents. */
	void setUnits(List documents) {
		// A null list gives an empty text; otherwise each document becomes one JSON line.
		DocumentFactory factory = new DocumentFactory();
		StringBuilder text = new StringBuilder();
		if (documents != null) {
			for (Object document : documents) {
				text.append(factory.toJson(document)).append('\n');
			}
		}
		documentsText.setText(text.toString());
	}

	/** Shows the log of an export session and follows it while the view lives. */
	void showSession(SqlRecordSession session, boolean activate) {
		this.session = session;
		shownLogLines = 0;
		logText.setText("");
		progressLabel.setText("");
		if (activate) {
			tabs.setSelection(logTab);
		}
		// timerExec runs the task once on the UI thread after the delay, and followLog schedules
		// the next run itself.
		getDisplay().timerExec(LOG_REFRESH_MS, () -> followLog(session));
	}

	private void followLog(SqlRecordSession followed) {
		// Comparing by reference ends the chain of an earlier session on its next tick, once
		// showSession has stored a different one.
		if (isDisposed() || followed != session) {
			return;
		}
		updateLog();
		getDisplay().timerExec(LOG_REFRESH_MS, () -> followLog(followed));
	}

	/** Appends the log lines written since the last update. */
	void updateLog() {
		// Before any session is shown there is no log to read.
		if (session == null) {
			return;
		}
		List<String> lines = session.getLog().getLines();
		for (int i = shownLogLines; i < lines.size(); i++) {
			logText.append(lines.get(i) + "\n");
		}
		shownLogLines = lines.size();
	}

	/** Shows a progress message or snapshot of the running export. */
	void showProgress(Object progress) {
		// A snapshot with 40 of 200 processed at 20 shows "40 / 200 documents (20%)", and a Number
		// 35 shows "35%". Any other object shows its toString, while null leaves the label as it
		// was.
		if (progress instanceof ProgressSnapshot) {
			ProgressSnapshot snapshot = (ProgressSnapshot) progress;
			progressLabel.setText(snapshot.getProcessed() + " / " + snapshot.getTotal() + " documents ("
					+ snapshot.getPercent() + "%)");
		} else if (progress instanceof Number) {
			progressLabel.setText(progress + "%");
		} else if (progress != null) {
			progressLabel.setText(progress.toString());
		}
		// The log is also read on each progress call, between the timer ticks.
		updateLog();
	}
}

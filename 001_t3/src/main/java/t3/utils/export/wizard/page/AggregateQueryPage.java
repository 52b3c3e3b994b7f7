/*
 * Wizard page that turns a parsed aggregation pipeline plus a picked connection, database and
 * collection into the one export source held in the shared model. buildContent creates the picker
 * and the pipeline panel. Any picker change calls update, which rebuilds model.sources and
 * refreshes the wizard buttons. loadFromModel uses those widgets, so it must run after
 * buildContent; it copies the model's aggregate query into them and then revalidates.
 */
package t3.utils.export.wizard.page;

import com.google.common.base.Strings;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.MongoConnection;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.OperatorTreePanel;
import t3.utils.export.collectionimport.ConnectionSelector;
import t3.utils.export.collectionimport.SelectorOptions;
import t3.utils.export.collectionimport.SelectorRole;
import t3.utils.export.nodes.AggregationQueryNode;
import t3.utils.export.wizard.ExportModel;
import t3.utils.export.wizard2.ExportType;
import t3.utils.gui.wizard.BaseWizardPage;

public class AggregateQueryPage extends BaseWizardPage {

    ExportModel model;
    private ConnectionSelector sourcePicker;
    private OperatorTreePanel fieldPanel;
    /**
     * Written only by update, so it stays false until the picker has a connection, a database and
     * a collection.
     */
    private boolean pageValid;
    /**
     * Null when built through the one-argument constructor, in which case no rescan checkbox is
     * shown.
     */
    private ExportType exportType = null;

    public AggregateQueryPage(ExportModel model, ExportType exportType) {
        this(model);
        this.exportType = exportType;
    }
    public AggregateQueryPage(ExportModel model) {
        super("aggregate_query_page");
        setTitle("Aggregate query");
        setDescription("Review the aggregation query you would like to export");

        this.model = model;
    }

    @Override
    public void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.create().margins(0,0).build());
        parent.setLayout(LayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        final Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayout(LayoutBuilder.create().padding(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
        mainArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        sourcePicker = ConnectionSelector.create(mainArea, SelectorOptions.forRole(SelectorRole.SOURCE), SWT.NONE);
        // Changing the connection, database or collection reruns update, so the model source
        // always follows the picker.
        sourcePicker.addConnectionListener((Consumer<MongoConnection>) connection -> update());
        sourcePicker.addDatabaseListener((Consumer<String>) value -> update());
        sourcePicker.addCollectionListener((Consumer<String>) value -> update());

        fieldPanel = new OperatorTreePanel(mainArea);

        // Only CSV and SQL exports get the checkbox; its listener copies the tick state into
        // model.rescanFields.
        if(exportType != null && (exportType.equals(ExportType.CSV) || exportType.equals(ExportType.SQL))) {
            Button rescanButton = new Button(mainArea, SWT.CHECK);
            rescanButton.setText("Rescan the selected source for fields");
            rescanButton.addSelectionListener(new AggregateRescanListener(this, rescanButton));
        }

        // Preselects the model's connection and database when present; the collection name comes
        // later from loadFromModel.
        applyInitialValues();

        setControl(parent);
    }

    /**
     * Replaces model.sources with a single AggregationQueryNode built from the picker's server,
     * database and collection and from the stages and options of model.aggregateQuery. If any
     * picker field is missing, the page becomes invalid and model.sources is left as it was. For
     * example, with database "db" and collection "", pageValid turns false and the sources are
     * untouched.
     */
    private void update() {
        if(sourcePicker.getConnection() != null
                && !Strings.isNullOrEmpty(sourcePicker.getDatabaseName())
                && !Strings.isNullOrEmpty(sourcePicker.getCollectionName())) {
            model.sources.clear();
            model.sources.add(new AggregationQueryNode(
                    sourcePicker.getConnection().getServerId(),
                    sourcePicker.getDatabaseName(),
                    sourcePicker.getCollectionName(),
                    model.aggregateQuery.getStages(),
                    model.aggregateQuery.getOptions()));
            pageValid = true;
        } else {
            pageValid = false;
        }
        // Makes the wizard re-ask isPageComplete and canFinish after the validity change.
        getWizard().getContainer().updateButtons();
    }

    /**
     * Needs buildContent to have run and model.aggregateQuery to be set, which
     * ClipboardLoadingPage does before calling this.
     */
    public void loadFromModel() {
        sourcePicker.setCollectionName(model.aggregateQuery.getCollection());
        fieldPanel.setPipeline(model.aggregateQuery);
        update();
    }

    @Override
    public boolean isPageComplete() {
        // Counts as complete only while this page is the one showing.
        return pageValid && isCurrentPage();
    }

    private void applyInitialValues() {
        // A database name is applied only when there is a connection to hold it.
        if(model.connection != null) {
            sourcePicker.setConnection(model.connection);
            if(!Strings.isNullOrEmpty(model.databaseName)) {
                sourcePicker.setDatabaseName(model.databaseName);
            }
        }
    }
}

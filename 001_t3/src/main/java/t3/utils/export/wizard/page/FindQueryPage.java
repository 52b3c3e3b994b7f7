/*
 * Builds a find-query export source from a connection, database and collection chooser together
 * with a query editor. Every change to the chooser or the editor runs updateFromSource, which
 * replaces the model's sources with one FindQueryExportSource once connection, database and
 * collection are all set, and records whether the page is complete. reset, restoreSelection and
 * loadFromModel fill the widgets from values held in the model and then rebuild the source the
 * same way. For an initial CSV or SQL format, a checkbox lets the user ask for the source's fields
 * to be rescanned.
 */
package t3.utils.export.wizard.page;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.QueryEditorPanel;
import t3.utils.export.collectionimport.ConnectionSelector;
import t3.utils.export.collectionimport.SelectorOptions;
import t3.utils.export.collectionimport.SelectorRole;
import t3.utils.bson2.DocumentFactory;
import t3.utils.export.nodes.FindQueryExportSource;
import t3.utils.export.wizard.ExportModel;
import t3.utils.export.wizard2.ExportType;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class FindQueryPage extends BaseWizardPage {
    /**
     * Package-visible so RescanButtonListener can write rescanFields into the model.
     */
    ExportModel state;
    private ConnectionSelector sourceSelector;
    private QueryEditorPanel fieldPanel;
    /**
     * Set only by updateFromSource; false until a full source has been chosen.
     */
    private boolean complete;

    private ExportType initialFormat = null;

    /**
     * The one-argument constructor runs first, then the format is stored; buildContent reads it
     * later, when the page is built.
     */
    public FindQueryPage(ExportModel state, ExportType initialFormat) {
        this(state);
        this.initialFormat = initialFormat;
    }

    public FindQueryPage(ExportModel state) {
        super("find_query_page");
        setTitle("Find query");
        setDescription("Review the find query you would like to export");
        this.state = state;
    }

    @Override
    public void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.create().spacing(0, 0).build());
        parent.setLayout(LayoutBuilder.create().spacing(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        Composite optionsPanel = new Composite(parent, SWT.NONE);
        optionsPanel.setLayout(LayoutBuilder.create().margins(15, 15, 0, 6).size(SWT.DEFAULT, 15).build());
        optionsPanel.setLayoutData(LayoutDataBuilder.create().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, true).build());

        sourceSelector = ConnectionSelector.create(optionsPanel, SelectorOptions.forRole(SelectorRole.SOURCE), SWT.NONE);
        sourceSelector.addConnectionListener(it -> updateFromSource());
        sourceSelector.addDatabaseListener(it -> updateFromSource());
        sourceSelector.addCollectionListener(it -> updateFromSource());

        // The editor calls updateFromSource whenever the query fields change, as the chooser
        // listeners do.
        fieldPanel = new QueryEditorPanel(optionsPanel, true, this::updateFromSource);

        // The rescan checkbox exists only when the wizard started with CSV or SQL as its format.
        if (this.initialFormat != null && (
            this.initialFormat.equals(ExportType.CSV) ||
            this.initialFormat.equals(ExportType.SQL)
        )) {
            Button rescanButton = new Button(optionsPanel, SWT.CHECK);
            rescanButton.setText("Rescan the selected source for fields");
            rescanButton.addSelectionListener(new RescanButtonListener(this, rescanButton));
        }

        restoreSelection();

        setControl(parent);
    }

    private void updateFromSource() {
        // A missing connection, or a null or empty database or collection name, leaves the page
        // incomplete and leaves the model's sources as they are.
        if (sourceSelector.getConnection() != null && !Strings.isNullOrEmpty(
                sourceSelector.getDatabaseName()) && !Strings.isNullOrEmpty(sourceSelector.getCollectionName())) {

            // The list is cleared before adding, so the model holds exactly one source built from
            // the current widget values.
            state.sources.clear();
            state.sources.add(new FindQueryExportSource(sourceSelector.getConnection().getServerId(),
                    sourceSelector.getDatabaseName(),
                    sourceSelector.getCollectionName(),
                    fieldPanel.getQuery(),
                    fieldPanel.getProjection(),
                    fieldPanel.getSort(),
                    fieldPanel.getSkip(),
                    fieldPanel.getLimit()));

            complete = true;

        } else {
            complete = false;
        }

        getWizard().getContainer().updateButtons();
    }

    public void reset() {
        // state.sourceCollection is cast to FindQueryExportSource, so this throws
        // ClassCastException for any other source type; only the collection name is copied into
        // the chooser.
        sourceSelector.setCollectionName(state.sourceCollection.getCollectionName());
        FindQueryExportSource source = (FindQueryExportSource) state.sourceCollection;
        fieldPanel.setValues(source.getQuery(), source.getProjection(), source.getSort(), source.getSkip(), source.getLimit());
        updateFromSource();
    }

    @Override
    public boolean isPageComplete() {
        return complete && isCurrentPage();
    }

    private void restoreSelection() {
        if (state.savedQuery != null) {
            // A saved query is restored with no projection, skip and limit of 0, and an empty
            // saved sort becomes null; the sources are not rebuilt here.
            fieldPanel.setValues(state.savedQuery, null, Strings.isNullOrEmpty(state.savedSort) ? null : state.savedSort, 0, 0);
        }
    }
    /**
     * Shows the find query parsed into the model: its database, collection and query fields.
     */
    public void loadFromModel() {
        // Projection and sort are shown only when the parsed query has them, otherwise the fields
        // get null; updateFromSource then rebuilds the model's source from the filled widgets.
        DocumentFactory factory = new DocumentFactory();
        sourceSelector.setDatabaseName(state.findQuery.getDatabaseName());
        sourceSelector.setCollectionName(state.findQuery.getCollectionName());
        fieldPanel.setValues(factory.toJson(state.findQuery.getQuery()),
                state.findQuery.hasProjection() ? factory.toJson(state.findQuery.getProjection()) : null,
                state.findQuery.hasSort() ? factory.toJson(state.findQuery.getSort()) : null,
                state.findQuery.getSkip(), state.findQuery.getLimit());
        updateFromSource();
    }
}

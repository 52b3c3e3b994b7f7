/*
 * Offers four ways to export an open query result: the entire collection, the current result, the
 * current cursor or the selected documents. Each option sets the model's sources to a one-element
 * list built from one field of state.options, sets fromQueryResult and refreshes the wizard
 * buttons. The model's options decide which of the four buttons are enabled. The first isShown
 * call picks a default, and isPageComplete only checks that some source list has been set.
 */
package t3.utils.export.wizard.page;

import static java.util.Collections.singletonList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.wizard.ExportModel;
import t3.utils.export.wizard2.ExportOptionButton;
import t3.utils.export.wizard2.ExportOptionGroup;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class QueryResultSourcePage extends BaseWizardPage {

    private ExportModel state;

    private ExportOptionButton entireCollectionOption;
    private ExportOptionButton currentResultOption;
    private ExportOptionButton currentCursorOption;
    /**
     * Makes the default choice in isShown happen at most once per page instance.
     */
    private boolean defaultChosen;

    public QueryResultSourcePage(ExportModel state) {
        super("query_result_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");
        this.state = state;
    }

    @Override
    public void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.create().spacing(0, 0).build());
        parent.setLayout(LayoutBuilder.create().spacing(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        ExportOptionGroup typeGroup = new ExportOptionGroup(parent, SWT.NONE);
        typeGroup.setLayout(LayoutBuilder.create().margins(15, 15, 0, 6).size(SWT.DEFAULT, 15).build());
        typeGroup.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        entireCollectionOption = new ExportOptionButton(typeGroup, "Entire Collection/View",
                "Export the entire collection/view");
        entireCollectionOption.addListener(it -> {
            // Collections.singletonList gives an immutable one-element list that replaces any
            // earlier sources.
            state.sources = singletonList(state.options.source);
            state.fromQueryResult = true;
            getWizard().getContainer().updateButtons();
        });
        entireCollectionOption.setEnabled(state.options.entireCollectionEnabled);

        currentResultOption = new ExportOptionButton(typeGroup, "Current Query Result",
                "Export the current query result.\n" +
                        "Acme Desk will execute the query again before exporting. " +
                        "You can continue working with the query results after the export.");
        currentResultOption.addListener(it -> {
            state.sources = singletonList(state.options.destination);
            state.fromQueryResult = true;
            getWizard().getContainer().updateButtons();
        });
        currentResultOption.setEnabled(state.options.currentResultEnabled);

        currentCursorOption = new ExportOptionButton(typeGroup, "Current Cursor",
                "Export the current cursor. " +
                        "Acme Desk will export the current page of documents and the remaining " +
                        "documents in the cursor.\n" +
                        "Note that this will exhaust the cursor, meaning you will have to execute the query" +
                        " again if you wish to page through more documents." +
                        "\nExporting the current cursor cannot be saved as a task or run on Acme Relay.");
        currentCursorOption.addListener(it -> {
            state.sources = singletonList(state.options.output);
            state.fromQueryResult = true;
            getWizard().getContainer().updateButtons();
        });
        // The cursor option's enabled state and the default order in isShown both read
        // state.options.useMongodump.
        currentCursorOption.setEnabled(state.options.useMongodump);

        ExportOptionButton selectedDocumentsOnly = new ExportOptionButton(typeGroup,
                "Selected Documents",
                "Export the currently selected document(s)." +
                        "\nExporting selected document(s) cannot be saved as a task or run on Acme Relay.");
        selectedDocumentsOnly.addListener(it -> {
            state.sources = singletonList(state.options.filter);
            state.fromQueryResult = true;
            getWizard().getContainer().updateButtons();
        });
        // Selected documents is the only option isShown never chooses by default, so the user must
        // click it.
        selectedDocumentsOnly.setEnabled(state.options.includeIndexes);
    }

    /**
     * The first time the page is asked whether it is shown, a default is selected, preferring
     * current result, then current cursor, then entire collection if it is enabled. Later calls
     * keep the choice the user made.
     */
    @Override
    public boolean isShown() {
        if (defaultChosen) {
            return super.isShown();
        }
        defaultChosen = true;
        // Each branch selects and focuses its button and does the same model update as that
        // button's listener, because setting the selection in code is not taken to run the
        // listener; if none is enabled, nothing is chosen and sources keep their earlier value.
        if (state.options.currentResultEnabled) {
            currentResultOption.setSelected(true);
            currentResultOption.focusOption();
            state.sources = singletonList(state.options.destination);
            state.fromQueryResult = true;
            getWizard().getContainer().updateButtons();
        } else if (state.options.useMongodump) {
            currentCursorOption.setSelected(true);
            currentCursorOption.focusOption();
            state.sources = singletonList(state.options.output);
            state.fromQueryResult = true;
            getWizard().getContainer().updateButtons();
        } else if (state.options.entireCollectionEnabled) {
            entireCollectionOption.setSelected(true);
            entireCollectionOption.focusOption();
            state.sources = singletonList(state.options.source);
            state.fromQueryResult = true;
            getWizard().getContainer().updateButtons();
        }
        return super.isShown();
    }

    @Override
    public boolean isPageComplete() {
        // This is true once isShown or an option listener has assigned a single-element list.
        return state.sources != null && !state.sources.isEmpty();
    }

}

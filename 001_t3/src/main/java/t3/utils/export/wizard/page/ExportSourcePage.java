/*
 * Lets the user choose where export data comes from: a connection tree item, a find query or an
 * aggregation query. Each option button's listener only writes its ExportSourceType into the
 * shared ExportModel. The button matching the model's current source type is preselected when the
 * page is built. An optional initial format given to the constructor can disable the aggregation
 * option.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.wizard.ExportModel;
import t3.utils.export.wizard2.ExportOptionButton;
import t3.utils.export.wizard2.ExportOptionGroup;
import t3.utils.export.wizard2.ExportSourceType;
import t3.utils.export.wizard2.ExportType;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ExportSourcePage extends BaseWizardPage {

    private ExportModel state;

    /**
     * Null when the one-argument constructor is used; only read while building, to decide whether
     * the aggregation option is enabled.
     */
    private ExportType initialFormat = null;

    public ExportSourcePage(ExportModel state, ExportType initialFormat) {
        super("new_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");
        this.state = state;
        this.initialFormat = initialFormat;
    }

    public ExportSourcePage(ExportModel state) {
        this(state, null);
    }

    @Override
    public void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.create().spacing(0, 0).build());
        parent.setLayout(LayoutBuilder.create().spacing(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        ExportOptionGroup typeGroup = new ExportOptionGroup(parent, SWT.NONE);
        typeGroup.setLayout(LayoutBuilder.create().margins(15, 15, 0, 6).size(SWT.DEFAULT, 15).build());
        typeGroup.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        ExportOptionButton connectionTreeOption = new ExportOptionButton(typeGroup, "Connection tree item",
                "Export items from the connection tree.");
        // The listeners only store the source type; they do not refresh the wizard buttons.
        connectionTreeOption.addListener(it -> state.sourceType = ExportSourceType.CONNECTION_TREE_ITEM);

        ExportOptionButton queryOption = new ExportOptionButton(typeGroup, "Find query",
                "Export the results of a find query currently on the clipboard.");
        queryOption.addListener(it -> state.sourceType = ExportSourceType.FIND_QUERY);

        ExportOptionButton aggQueryOption = new ExportOptionButton(typeGroup, "Aggregation query",
                "Export the results of an aggregation query currently on the clipboard.");
        aggQueryOption.addListener(it -> state.sourceType = ExportSourceType.AGGREGATE_QUERY);
        // Aggregation queries are offered for every initial format except MONGODUMP, including a
        // null one.
        aggQueryOption.setEnabled(!ExportType.MONGODUMP.equals(this.initialFormat));

        // Switching on an enum throws NullPointerException when state.sourceType is null, so the
        // model must hold a source type before the page is built. Only the connection tree option
        // also takes focus.
        switch (state.sourceType) {
            case CONNECTION_TREE_ITEM:
                connectionTreeOption.setSelected(true);
                connectionTreeOption.focusOption();
                break;
            case FIND_QUERY:
                queryOption.setSelected(true);
                break;
            case AGGREGATE_QUERY:
                aggQueryOption.setSelected(true);
                break;
        }

        setControl(parent);
    }

}

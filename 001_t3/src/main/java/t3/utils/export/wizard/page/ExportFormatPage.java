/*
 * Lets the user pick the export format from one option button per ExportType and stores the choice
 * in the shared ExportModel. Buttons are built once in buildContent and kept in a map by type;
 * each show re-enables or disables them from the model's source flags and the license. If the
 * stored format's button is disabled, the choice falls back to JSON. Choosing COLLECTION makes the
 * page offer Next instead of finishing, and any other format lets the wizard finish here.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.TextUtils;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.export.nodes.FindQueryExportSource;
import t3.utils.export.nodes.ServerNode;
import t3.utils.export.wizard.ExportModel;
import t3.utils.export.wizard.ExportWizard;
import t3.utils.export.wizard2.ExportOptionButton;
import t3.utils.export.wizard2.ExportOptionGroup;
import t3.utils.export.wizard2.ExportType;
import app.utils.gui.FeatureMessages;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ExportFormatPage extends BaseWizardPage {

    private ExportModel state;

    /**
     * Keys are ExportType values and values are their ExportOptionButton; every ExportType gets
     * one entry during buildContent, and the enable methods look buttons up here.
     */
    private Map optionsByFormat = new HashMap();

    public ExportFormatPage(ExportModel state) {
        super("export_format_page");
        setTitle("Select the export format");
        setDescription("");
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

        for (ExportType type : ExportType.values()) {
            ExportOptionButton option;
            if (type.equals(ExportType.SQL)) {
                String tooltip = "";
                // Without the SQL export feature the SQL button carries a tooltip message and gets
                // no listener, so clicking it never changes the format.
                boolean hasFeature = AppLicense.hasFeature(Feature.SQL_EXPORT);
                if (!hasFeature) {
                    tooltip = TextUtils.toTooltip(FeatureMessages.buildMessage(Feature.SQL_EXPORT, "export-wizard"));
                }

                option = new ExportOptionButton(typeGroup, type.getDescriptionTitle(),
                        type.getDescriptionExtra(), tooltip);

                if (hasFeature) {
                    option.addListener(it -> selectFormat(type));
                }
            } else {
                option = new ExportOptionButton(typeGroup, type.getDescriptionTitle(),
                        type.getDescriptionExtra());
                option.addListener(it -> selectFormat(type));
            }

            // JSON is the default: it is selected, focused and stored in the model during
            // building, so state.exportType is set before updateButtons first reads it.
            if (type.equals(ExportType.JSON)) {
                option.setSelected(true);
                option.focusOption();
                selectFormat(type);
            }

            optionsByFormat.put(type, option);
        }


        setControl(parent);
    }

    /**
     * Every format change refreshes the wizard buttons, since isPageComplete and canFlipToNextPage
     * both depend on exportType.
     */
    private void selectFormat(ExportType exportType) {
        state.exportType = exportType;
        getWizard().getContainer().updateButtons();
    }

    /**
     * Called on every show: CSV, SQL and Collection are disabled unless the export has a single
     * collection source or comes from a query result.
     */
    public void updateButtons() {
        if (state.singleSource || state.fromQueryResult) {
            enableAllOptions();
        } else {
            disableDependentOptions();
        }

        // Looks up the button of the format now in the model; for example, CSV chosen and then
        // several sources selected disables CSV here, so the choice moves back to JSON.
        ExportOptionButton unsetButton = (ExportOptionButton) optionsByFormat.get(state.exportType);
        if (!unsetButton.isOptionEnabled()) {
            unsetButton.setSelected(false);
            ((ExportOptionButton) optionsByFormat.get(ExportType.JSON)).setSelected(true);
            ((ExportOptionButton) optionsByFormat.get(ExportType.JSON)).focusOption();
            state.exportType = ExportType.JSON;
        }
    }

    /**
     * JSON, CSV and Collection are always enabled here, while MONGODUMP depends on the source
     * types and SQL on the license.
     */
    private void enableAllOptions() {
        ((ExportOptionButton) optionsByFormat.get(ExportType.JSON)).setEnabled(true);
        ((ExportOptionButton) optionsByFormat.get(ExportType.MONGODUMP)).setEnabled(allowsMongodump());
        ((ExportOptionButton) optionsByFormat.get(ExportType.CSV)).setEnabled(true);
        ((ExportOptionButton) optionsByFormat.get(ExportType.SQL)).setEnabled(AppLicense.hasFeature(
                Feature.SQL_EXPORT));
        ((ExportOptionButton) optionsByFormat.get(ExportType.COLLECTION)).setEnabled(true);
    }

    /**
     * Only JSON is always left on; MONGODUMP still depends on the source types.
     */
    private void disableDependentOptions() {
        ((ExportOptionButton) optionsByFormat.get(ExportType.JSON)).setEnabled(true);
        ((ExportOptionButton) optionsByFormat.get(ExportType.MONGODUMP)).setEnabled(allowsMongodump());
        ((ExportOptionButton) optionsByFormat.get(ExportType.CSV)).setEnabled(false);
        ((ExportOptionButton) optionsByFormat.get(ExportType.SQL)).setEnabled(false);
        ((ExportOptionButton) optionsByFormat.get(ExportType.COLLECTION)).setEnabled(false);
    }

    @Override
    public boolean isPageComplete() {
        // Collection is excluded because it needs a further page; every other chosen format lets
        // the wizard finish from here.
        return isCurrentPage() && state.exportType != null && !state.exportType.equals(ExportType.COLLECTION);
    }

    @Override
    public boolean canFlipToNextPage() {
        // The reverse of isPageComplete for a set format: Next is offered only for COLLECTION.
        return state.exportType != null && state.exportType.equals(ExportType.COLLECTION);
    }

    @Override
    public void onShow() {
        // Buttons are updated before the description so a fallback to JSON is applied before the
        // page is seen.
        updateButtons();
        refreshDescription();
    }

    public void refreshDescription() {
        String description = ((ExportWizard) getWizard()).getSourceSummary();
        setDescription(description);
        super.setHeaderDescription(description);
    }

    // Mongodump is offered only when every source is of one of these types
    private boolean allowsMongodump() {
        // The match uses getClass, so a subclass of one of these types does not count; with no
        // sources at all, allMatch returns true and the option is enabled.
        ArrayList<Class> allowed = new ArrayList<Class>(Arrays.asList(
                ServerNode.class, DatabaseExportSource.class, CollectionNode.class, FindQueryExportSource.class));

        return state.sources.stream().allMatch(it -> allowed.contains(it.getClass()));
    }
}

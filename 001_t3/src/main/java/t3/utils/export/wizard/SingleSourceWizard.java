/*
 * Two-page export wizard for a source list supplied by the caller. It begins with the format page
 * and adds the collection page only for COLLECTION exports. Finish follows whichever of the two
 * ends the chosen path.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.nodes.ExportSource;
import t3.utils.export.wizard.page.CollectionSelectionPage;
import t3.utils.export.wizard.page.ExportFormatPage;

public class SingleSourceWizard extends ExportWizard {

    ExportFormatPage formatPage;
    CollectionSelectionPage collectionPage;

    public SingleSourceWizard(List sources) {
        model.sources = sources;
        // True only for a list of exactly one element whose source is a single collection. The
        // element must be an ExportSource for the cast to succeed. An empty list gives false.
        this.model.singleSource = sources.size() == 1 && ((ExportSource) sources.get(0)).isSingleCollection();
    }

    @Override
    public void addPages() {
        formatPage = new SingleSourceFormatPage(this, model);
        this.addWizardPage(formatPage);

        collectionPage = new SingleSourceCollectionPage(this, model);
        this.addWizardPage(collectionPage);
    }

    @Override
    public boolean canFinish() {
        switch (model.exportType) {
            case COLLECTION:
                return collectionPage.isPageComplete();
            default:
                return formatPage.isPageComplete();
        }
    }
}

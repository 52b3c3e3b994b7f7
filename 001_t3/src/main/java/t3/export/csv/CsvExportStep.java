/*
 * Describes the CSV export wizard as a fixed chain: options, field selection, target, summary and
 * finish. Each constant creates its own page and names its next and previous step. The step data
 * it receives is cast to CsvExportSettings where a check is needed. A null next step marks input
 * that is not yet complete, and a null previous step marks the first page. FINISH has no page and
 * is the only step that reports isFinish.
 */
package t3.export.csv;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.PageStep;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.export.csv.ui.CsvOptionsPage;
import t3.export.csv.ui.CsvTargetPage;
import t3.export.csv.ui.FieldSelectionPage;
import t3.export.csv.ui.SummaryPage;

/**
 * The steps of the CSV export wizard: options, fields, target, summary, then finish.
 */
public enum CsvExportStep implements PageStep<CsvExportModel> {
    CSV_OPTIONS {
        @Override
        public WizardPage2 createPage(CsvExportModel model, Composite parent, PageHost host) {
            return new CsvOptionsPage(model, parent, host);
        }

        @Override
        public PageStep<CsvExportModel> next(CsvExportModel model, Serializable data) {
            // Leaving the options needs no check.
            return FIELD_SELECTION;
        }

        @Override
        public PageStep<CsvExportModel> previous(CsvExportModel model, Serializable data) {
            // First step, so there is nothing before it.
            return null;
        }
    },
    FIELD_SELECTION {
        @Override
        public WizardPage2 createPage(CsvExportModel model, Composite parent, PageHost host) {
            return new FieldSelectionPage(model, parent, host);
        }

        @Override
        public PageStep<CsvExportModel> next(CsvExportModel model, Serializable data) {
            // An empty chosenFields list gives null instead of TARGET, so at least one field is
            // needed to go on.
            return ((CsvExportSettings) data).chosenFields.isEmpty() ? null : TARGET;
        }

        @Override
        public PageStep<CsvExportModel> previous(CsvExportModel model, Serializable data) {
            return CSV_OPTIONS;
        }
    },
    TARGET {
        @Override
        public WizardPage2 createPage(CsvExportModel model, Composite parent, PageHost host) {
            return new CsvTargetPage(model, parent, host);
        }

        @Override
        public PageStep<CsvExportModel> next(CsvExportModel model, Serializable data) {
            CsvExportSettings settings = (CsvExportSettings) data;
            // A target is the clipboard or a file name with at least one non-blank character: "  "
            // or a null name gives null unless useClipboard is set, and "out.csv" gives SUMMARY.
            boolean hasTarget = settings.useClipboard || (settings.fileName != null && !settings.fileName.trim().isEmpty());
            return hasTarget ? SUMMARY : null;
        }

        @Override
        public PageStep<CsvExportModel> previous(CsvExportModel model, Serializable data) {
            return FIELD_SELECTION;
        }
    },
    SUMMARY {
        @Override
        public WizardPage2 createPage(CsvExportModel model, Composite parent, PageHost host) {
            return new SummaryPage(model, parent, host);
        }

        @Override
        public PageStep<CsvExportModel> next(CsvExportModel model, Serializable data) {
            // Leaving the summary always leads to FINISH.
            return FINISH;
        }

        @Override
        public PageStep<CsvExportModel> previous(CsvExportModel model, Serializable data) {
            return TARGET;
        }
    },
    FINISH {
        @Override
        public WizardPage2 createPage(CsvExportModel model, Composite parent, PageHost host) {
            // FINISH has no page of its own.
            return null;
        }

        @Override
        public PageStep<CsvExportModel> next(CsvExportModel model, Serializable data) {
            return null;
        }

        @Override
        public PageStep<CsvExportModel> previous(CsvExportModel model, Serializable data) {
            return SUMMARY;
        }

        // The only constant that overrides the default false.
        @Override
        public boolean isFinish() {
            return true;
        }
    };

    /**
     * Default shared by the four page steps.
     */
    @Override
    public boolean isFinish() {
        return false;
    }
}

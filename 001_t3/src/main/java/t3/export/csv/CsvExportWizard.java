/*
 * Runs the CSV export dialog: the model holds the field list, runWizard opens the dialog at the
 * options step, and only a FINISH result stores the dialog's data.
 */
package t3.export.csv;

import java.util.List;

import t3.eldanex.actions.wizard.WizardDialog;

public class CsvExportWizard {

  private CsvExportModel model;
  private CsvExportSettings settings;

  public CsvExportWizard(List allFields) {
    model = new CsvExportModel(allFields);
  }

  public boolean runWizard() {
    // Each run starts from fresh settings seeded with the model's fields; getSettings returns null
    // before the first run.
    settings = new CsvExportSettings(model.allFields);
    WizardDialog<CsvExportModel, CsvExportStep> wizard = new WizardDialog<>(
        "Export Wizard", model, CsvExportStep.CSV_OPTIONS, settings);
    CsvExportStep rc = wizard.open();
    if (rc == CsvExportStep.FINISH) {
      CsvExportSettings settings = (CsvExportSettings) wizard.getData();
      setSettings(settings);
      return true;
    }
    return false;
  }

  public boolean setSettings(CsvExportSettings result) {
    settings = result;
    return true;
  }

  public CsvExportSettings getSettings() {
    return settings;
  }
}

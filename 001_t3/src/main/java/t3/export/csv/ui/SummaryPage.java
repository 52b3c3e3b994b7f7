/*
 * Shows a read-only text describing the current settings. createControl registers a listener on
 * the page's ChangeNotifier that rebuilds the text through settings.describe. applySettings swaps
 * in new settings and fires that notifier, so the text stays blank until settings are first
 * applied.
 */
package t3.export.csv.ui;

import static java.util.Optional.ofNullable;
import static t3.utils.widgets.LayoutDataBuilder.gridDataDefaults;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.export.csv.CsvExportModel;
import t3.export.csv.CsvExportSettings;
import t3.eldanex.actions.wizard.ChangeNotifier;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;

public class SummaryPage implements WizardPage2
  {
    private final CsvExportModel model;
    private final PageHost pageListener;
    private final ChangeNotifier observable = new ChangeNotifier();
    private CsvExportSettings settings = new CsvExportSettings();

    @Override
    public String getTitle()
    {
      return "Summary";
    }

    public void applySettings(CsvExportSettings newSettings)
    {
      // A null argument falls back to fresh default settings, so describe is never called on null.
      settings = ofNullable(newSettings).orElse(new CsvExportSettings());

      observable.notifyChanged();
    }

    /**
     * Writes nothing, so this page leaves the shared result exactly as the other pages filled it.
     */
    public void copySettingsTo(CsvExportSettings target)
    {
    }

    public SummaryPage(CsvExportModel model,
                       Composite parent,
                       PageHost listener)
    {
      this.model = model;
      this.pageListener = listener;
      createControl(parent);
    }

    private void createControl(Composite parent)
    {
      Text summary = new Text(parent, SWT.BORDER |
          SWT.V_SCROLL | SWT.H_SCROLL);
      {
        summary.setLayoutData(gridDataDefaults().grab(true, true)
            .build());

        // Read-only: the text is only ever set by the listener below.
        summary.setEditable(false);

        observable.addListener((observable, arg) -> {
          StringBuilder description = new StringBuilder();
          settings.describe(description);
          summary.setText(description.toString());
        });
      }
    }

    @Override
    public void storeSettings(Serializable result)
    {
      copySettingsTo((CsvExportSettings) result);
    }

    @Override
    public void loadSettings(Serializable settings)
    {
      applySettings((CsvExportSettings) settings);
    }
  }

/*
 * Builds the page for CSV format options: delimiter radios with a one-character Other field, an
 * encapsulator character, a record separator choice and two checkboxes. The constructor builds the
 * widgets at once and seeds each from the settings field, which at that point holds default
 * CsvExportSettings. Widget changes go to listener objects that receive this page. loadSettings
 * and storeSettings cast the shared Serializable result to CsvExportSettings and route through
 * applySettings and copySettingsTo.
 */
package t3.export.csv.ui;

import static java.util.Optional.ofNullable;
import static t3.utils.widgets.LayoutBuilder.newGridLayout;
import static t3.utils.widgets.LayoutDataBuilder.gridDataDefaults;
import static t3.utils.widgets.LayoutDataBuilder.newGridData;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.export.csv.CsvExportModel;
import t3.export.csv.CsvExportSettings;
import t3.eldanex.actions.wizard.ChangeNotifier;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.export.formatoptions.Delimiter;
import t3.utils.widgets.WidgetFactory;

public class CsvOptionsPage implements WizardPage2
  {
    private final String title = "Choose CSV format options";
    private final CsvExportModel model;
    private final PageHost pageListener;
    /**
     * Fired by applySettings; this class registers no listener on it itself.
     */
    private final ChangeNotifier observable = new ChangeNotifier();

    @Override
    public String getTitle()
    {
      return title;
    }

    /**
     * Initialised before the constructor body runs, so createControl reads these defaults when it
     * seeds the widgets.
     */
    CsvExportSettings settings = new CsvExportSettings();

    public void applySettings(CsvExportSettings newSettings)
    {
      // A null argument is replaced by default settings, so settings is never null.
      settings = ofNullable(newSettings).orElse(new CsvExportSettings());

      observable.notifyChanged();
    }

    /**
     * Copies only the five format fields; the file target and field lists in target, which the
     * other pages fill, stay untouched.
     */
    public void copySettingsTo(CsvExportSettings target)
    {
      target.delimiter = settings.delimiter;
      target.encapsulator = settings.encapsulator;
      target.emptyNullFields = settings.emptyNullFields;
      target.escapeControlChars = settings.escapeControlChars;
      target.unixNewlines = settings.unixNewlines;
    }

    public CsvOptionsPage(CsvExportModel model,
                          Composite parent,
                          PageHost listener)
    {
      this.model = model;
      this.pageListener = listener;
      createControl(parent);
    }

    private void createControl(Composite parent)
    {
      // delimiter
      {
        Group parentComposite = new Group(parent, SWT.SHADOW_NONE);
        parentComposite.setText("Choose delimiters");
        parentComposite.setLayoutData(newGridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        parentComposite.setLayout(newGridLayout().numColumns(2).equalWidth(false).spacing(20, 5)
            .build());

        // The eight built-in delimiters, each shown as a radio in this order in the two-column
        // group.
        Delimiter[] delimiters =
            new Delimiter[] {
                Delimiter.COMMA,
                Delimiter.SEMICOLON,
                Delimiter.TAB,
                Delimiter.SPACE,
                Delimiter.DOT,
                Delimiter.AMPERSAND,
                Delimiter.DASH,
                Delimiter.SLASH
            };
        // Stays true unless a built-in char equals settings.delimiter; for example, a delimiter
        // matching none of the eight selects Other and shows that char in its text field.
        boolean otherDelimiter = true;
        for(Delimiter sep : delimiters) {
          final Button radio = new Button(parentComposite, SWT.RADIO);
          radio.setLayoutData(gridDataDefaults().grab(false, true).align(SWT.LEFT, SWT.FILL).build());
          radio.setText(sep.getDescription());
          // Captured per radio so each listener carries its own delimiter char.
          final char separator = sep.getDelimiter();
          radio.addSelectionListener(new DelimiterListener(this, radio, separator));
          if (settings.delimiter == separator) {
            radio.setSelection(true);
            otherDelimiter = false;
          }
        }

        // Other shares the group with the eight built-in radios, so SWT treats all nine as one
        // radio set.
        Button otherRadio = new Button(parentComposite, SWT.RADIO);
        otherRadio.setText("Other:");
        otherRadio.setLayoutData(gridDataDefaults().grab(false, true).align(SWT.LEFT, SWT.FILL).build());

        Text otherText = (Text) WidgetFactory.TextFactory.create(parentComposite);
        otherText.setLayoutData(newGridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        // One character only, since a delimiter is a single char.
        otherText.setTextLimit(1);

        if(otherDelimiter) {
          otherRadio.setSelection(true);
          otherText.setText(String.valueOf(settings.delimiter));
        }

        // Listeners are attached after the initial text is set, so seeding the Other text fires no
        // modify handler.
        otherText.addModifyListener(new OtherDelimiterTextListener(this, otherRadio, otherText));
        otherRadio.addSelectionListener(new OtherDelimiterRadioListener(this, otherText, otherRadio));
      }

      // encapsulation character for complex values
      {
        Composite complexEncapsulatorComposite = new Composite(parent, SWT.NONE);
        complexEncapsulatorComposite.setLayout(newGridLayout().margins(0, 0).numColumns(2)
            .build());
        new Label(complexEncapsulatorComposite, SWT.NONE).setText(
            "Encapsulate complex values with:");
        Text complexEncapsulatorText =
            (Text) WidgetFactory.TextFactory.create(complexEncapsulatorComposite);
        // Also limited to one char, shown through String.valueOf of the current encapsulator.
        complexEncapsulatorText.setTextLimit(1);
        complexEncapsulatorText.setText(String.valueOf(settings.encapsulator));
        complexEncapsulatorText.setLayoutData(newGridData().hint(50, SWT.DEFAULT).
            build());
        complexEncapsulatorText.addModifyListener(new EncapsulatorListener(this,
            complexEncapsulatorText));
      }

      // unix vs. windows record separators
      {
        Composite newlineComposite = new Composite(parent, SWT.NONE);
        newlineComposite.setLayout(newGridLayout().margins(0, 0).numColumns(2)
            .build());
        new Label(newlineComposite, SWT.NONE).setText("Record Separator:");
        Combo newlineCombo = (Combo) WidgetFactory.ComboFactory.create(newlineComposite);
        newlineCombo.setItems(new String[]{
            "Unix (\\n)",
            "Windows (\\r\\n)"});

        // Item index 0 is Unix and 1 is Windows, so unixNewlines true selects 0.
        newlineCombo.select(settings.unixNewlines ? 0 : 1);
        newlineCombo.setLayoutData(newGridData().build());
        newlineCombo.addSelectionListener(new RecordSeparatorListener(this,
            newlineCombo));
      }

      Button escapeControlCharsCheckbox = new Button(parent, SWT.CHECK);
      escapeControlCharsCheckbox.setText("Escape control characters in strings (with \\)");
      escapeControlCharsCheckbox.setSelection(settings.escapeControlChars);
      escapeControlCharsCheckbox.addSelectionListener(new EscapeControlCharsListener(this,
          escapeControlCharsCheckbox));

      Button emptyNullFieldsCheckbox = new Button(parent, SWT.CHECK);
      emptyNullFieldsCheckbox.setText("Leave null fields empty");
      emptyNullFieldsCheckbox.setSelection(settings.emptyNullFields);
      emptyNullFieldsCheckbox.addSelectionListener(new EmptyNullFieldsListener(this,
          emptyNullFieldsCheckbox));
    }

    @Override
    public void storeSettings(Serializable result)
    {
      // A result that is not a CsvExportSettings raises ClassCastException here.
      copySettingsTo((CsvExportSettings) result);
    }

    @Override
    public void loadSettings(Serializable settings)
    {
      // Goes through applySettings, so a null value yields defaults.
      applySettings((CsvExportSettings) settings);
    }
  }

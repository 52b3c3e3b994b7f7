/*
 * Builds the page that chooses where the CSV goes: a clipboard radio, or a file radio with a path
 * field and browse button. Its widget fields are package-private so ClipboardModeListener,
 * FileModeListener and FilePickerListener switch the mode and set the path directly. fileName
 * tracks the path text through a modify listener. copySettingsTo reads the mode from the clipboard
 * radio at call time rather than from the stored settings.
 */
package t3.export.csv.ui;

import static java.util.Optional.ofNullable;
import static t3.utils.widgets.LayoutBuilder.gridLayoutDefaults;
import static t3.utils.widgets.LayoutBuilder.newGridLayout;
import static t3.utils.widgets.LayoutDataBuilder.gridDataDefaults;
import static t3.utils.widgets.LayoutDataBuilder.newGridData;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.export.csv.CsvExportModel;
import t3.export.csv.CsvExportSettings;
import t3.eldanex.actions.wizard.ChangeNotifier;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.WidgetFactory;

public class CsvTargetPage implements WizardPage2
{
  private final CsvExportModel model;
  final PageHost pageListener;
  private final ChangeNotifier observable = new ChangeNotifier();
  /**
   * Replaced by applySettings; copySettingsTo reads the widgets and fileName instead of this
   * object.
   */
  private CsvExportSettings settings = new CsvExportSettings();

  Composite parentComposite;
  private Composite fileRow;
  Button fileRadio;
  Button clipboardRadio;
  private Label fileLabel;
  private Label clipboardLabel;
  Text fileText;
  ToolBar fileBrowseBar;
  /**
   * Kept equal to the path text by the modify listener in createFileControls and written into
   * results by copySettingsTo.
   */
  String fileName = "";

  @Override
  public String getTitle()
  {
    return "Export Target CSV";
  }

  public void applySettings(CsvExportSettings newSettings)
  {
    // A null argument falls back to default settings.
    settings = ofNullable(newSettings).orElse(new CsvExportSettings());

    fileName = settings.fileName;
    // A null file name shows as an empty field; if the text changes, the modify listener copies it
    // back into fileName and notifies the host.
    fileText.setText(ofNullable(fileName).orElse(""));
    // The radios, the file text and the browse bar all follow the flag.
    clipboardRadio.setSelection(settings.useClipboard);
    fileRadio.setSelection(!settings.useClipboard);
    fileText.setEnabled(!settings.useClipboard);
    fileBrowseBar.setEnabled(!settings.useClipboard);

    observable.notifyChanged();
  }

  public void copySettingsTo(CsvExportSettings target)
  {
    target.fileName = fileName;
    // The mode comes from the radio, so a click made since the last applySettings is what gets
    // stored.
    target.useClipboard = clipboardRadio.getSelection();
  }

  public CsvTargetPage(CsvExportModel model,
                       Composite parent,
                       PageHost listener)
  {
    this.model = model;
    this.pageListener = listener;
    this.parentComposite = parent;
    createControl(parent);
  }

  private void createControl(Composite parent)
  {
    Composite targetComposite = new Composite(parent, SWT.NONE);
    // Two columns pair each radio with its caption: the clipboard label in the first row, the file
    // row in the second.
    targetComposite.setLayout(newGridLayout().numColumns(2)
        .equalWidth(false)
        .build());
    targetComposite.setLayoutData(gridDataDefaults().grab(true, false)
        .build());

    {
      createTargetControls(targetComposite);
    }
  }

  private void createTargetControls(Composite parent)
  {
    clipboardRadio = new Button(parent, SWT.RADIO);
    clipboardRadio.setLayoutData(gridDataDefaults().build());
    // The page starts in clipboard mode, which is why the path field and browse bar below start
    // disabled.
    clipboardRadio.setSelection(true);

    clipboardLabel = new Label(parent, SWT.NONE);
    clipboardLabel.setText("To Clipboard");

    fileRadio = new Button(parent, SWT.RADIO);
    fileRadio.setLayoutData(gridDataDefaults().build());
    fileRadio.setSelection(false);

    fileRow = new Composite(parent, SWT.NONE);
    // Three columns hold the To File label, the path text and the browse toolbar.
    fileRow.setLayout(gridLayoutDefaults().numColumns(3)
        .build());
    fileRow.setLayoutData(gridDataDefaults().grab(true, false)
        .build());
    fileLabel = new Label(fileRow, SWT.NONE);
    fileLabel.setText("To File:");
    fileLabel.setLayoutData(newGridData().align(SWT.FILL, SWT.CENTER)
        .build());

    ClipboardModeListener clipDh = new ClipboardModeListener(this);
    FileModeListener fDh = new FileModeListener(this);

    // Mouse listeners go on the labels and the row as well, so clicking the caption text also
    // switches the mode.
    fileRow.addMouseListener(fDh);
    fileLabel.addMouseListener(fDh);
    fileRadio.addMouseListener(fDh);
    clipboardLabel.addMouseListener(clipDh);
    clipboardRadio.addMouseListener(clipDh);

    createFileControls(fileRow);
  }

  private void createFileControls(Composite parent)
  {
    fileText = (Text) WidgetFactory.TextFactory.create(parent);
    fileText.setLayoutData(newGridData().align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build());
    fileText.setEnabled(false);
    fileText.addModifyListener(e -> {
      fileName = fileText.getText();
      pageListener.pageChanged();
    });

    fileBrowseBar = new ToolBar(parent, SWT.FLAT);
    fileBrowseBar.setEnabled(false);

    fileBrowseBar.setLayoutData(newGridData().align(SWT.LEFT, SWT.CENTER)
        .build());
    ToolItem pickFileButton = new ToolItem(fileBrowseBar, SWT.PUSH);
    pickFileButton.setImage(
        IconRegistry.getIcon(IconKey.FilePicker));
    pickFileButton.addSelectionListener(new FilePickerListener(this));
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

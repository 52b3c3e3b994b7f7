/*
 * Dialog that adds a dataset to a mapping, either as a new definition or, when the mapping has
 * unused datasets, as one picked on a second tab. The mapping panel reports editor changes through
 * applyEditor, the reuse chooser stores its pick in chosenDataset, and TabSelectionListener tracks
 * the shown tab. On OK a new definition is validated, then the nesting name and mode are read from
 * whichever options panel applies, so those getters hold results only after OK.
 */
package t3.eldanex.sqlmigration;


import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.QualifiedName;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.FieldNames;
import t3.utils.dataset.JoinNode;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabContainer;

class DatasetChoiceDialog extends BaseDialog {
  private final MappingConfig dataset;
  private MappingEditor editor;
  private MappingPanel panel;
  private UnusedDatasetChooser reusePanel;
  TabContainer tabFolder;
  CTabItem newTab;
  /**
   * Starts true; TabSelectionListener updates it on tab changes.
   */
  boolean newSelected = true;
  private JoinNode chosenDataset = null;
  private FieldAddMode fieldMode;
  private String datasetName;

  public DatasetChoiceDialog(Shell parentShell, MappingConfig dataset) {
    super(parentShell);
    this.dataset = dataset;
    // Default mode until OK reads the mode chosen in the options panel.
    this.fieldMode = FieldAddMode.NESTED_OBJECT;
  }

  @Override
  protected void afterCreate() {
    // The config is loaded only after the widgets exist, then the shell lays out again for the new
    // content.
    panel.loadConfig(dataset);
    getShell().layout(true, false);
  }

  @Override
  public Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    if (dataset.getUnusedDatasets().isEmpty()) {
      panel = new MappingPanel(
          area,
          SWT.NONE,
          dataset,
          (Function<Composite, Composite>) composite -> new NestedObjectPanel(composite, SWT.NONE));
      panel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      panel.addEditorChangeListener((Consumer<MappingEditor>) this::applyEditor);
    } else {
      // Existing datasets can be reused, so offer a "new" and a "reuse" tab
      tabFolder = new TabContainer(area, false);
      panel = new MappingPanel(
          tabFolder,
          SWT.NONE,
          dataset,
          (Function<Composite, Composite>) composite -> new NestedObjectPanel(composite, SWT.NONE));
      panel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      panel.addEditorChangeListener((Consumer<MappingEditor>) this::applyEditor);

      newTab = tabFolder.addTab("New Dataset", panel);
      reusePanel = new UnusedDatasetChooser(tabFolder, dataset.getUnusedDatasets(), (Consumer<JoinNode>) d -> chosenDataset = d);
      tabFolder.addTab("Reuse Dataset", reusePanel);

      tabFolder.addSelectionListener(new TabSelectionListener(this));
    }
    // Adopts the panel's first editor so editor is set even if no change event ever fires.
    applyEditor(panel.getCurrentEditor());
    return area;
  }

  private void applyEditor(MappingEditor e) {
    this.editor = e;
    // When a query is chosen, the nested name is prefilled from its table name turned into a field
    // name.
    if (e.getQuery() != null) {
      ((NestedObjectPanel) panel.getOptionsPanel()).setNestedName(FieldNames.toFieldName(e.getQuery().getTable()));
    }
  }

  @Override
  protected void okPressed() {
    // Validation only applies to a new definition; tabFolder is read only when unused datasets
    // exist, because it is null otherwise.
    if ((dataset.getUnusedDatasets().isEmpty() || tabFolder.getSelection() == newTab) && !editor.isValid()) {
      var errorMessage = editor.getValidationError();
      MessageDialogs.showError(
          getShell(),
          (String) errorMessage.getFirst(),
          (String) errorMessage.getSecond()
      );
      return;
    }

    NestedObjectPanel nop;
    if (dataset.getUnusedDatasets().isEmpty()) {
      nop = (NestedObjectPanel) panel.getOptionsPanel();

    } else if (tabFolder.getSelection() == newTab) {
      nop = (NestedObjectPanel) panel.getOptionsPanel();

    } else {
      // When reusing, the name and mode come from the chooser's panel.
      nop = reusePanel.getSearchField();
    }

    // Stored for the getters after the dialog closes.
    datasetName = FieldNames.toFieldName(nop.getNestedName());
    fieldMode = nop.getNestingMode();

    super.okPressed();
  }

  /**
   * Reads from the last editor even when a reused dataset was picked.
   */
  public Dataset getConfig() {
    return editor.getConfig();
  }

  public QualifiedName getQuery() {
    return editor.getQuery();
  }

  public List getValues() {
    return editor.getValues();
  }

  public FieldAddMode getFieldMode() {
    return fieldMode;
  }

  public String getDatasetName() {
    return datasetName;
  }

  public boolean isNewSelected() {
    return newSelected;
  }

  public JoinNode getChosenDataset() {
    return chosenDataset;
  }
}

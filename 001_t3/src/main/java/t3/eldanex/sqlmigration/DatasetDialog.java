/*
 * Dialog that defines a new dataset for a mapping with one mapping panel; it keeps the panel's
 * current editor, refuses OK while that editor is invalid, and then exposes the editor's config,
 * query and values.
 */
package t3.eldanex.sqlmigration;


import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.QualifiedName;
import t3.utils.dataset.Dataset;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;

class DatasetDialog extends BaseDialog {
  private final MappingConfig dataset;
  private MappingEditor editor;
  private MappingPanel panel;

  public DatasetDialog(Shell parentShell, MappingConfig dataset) {
    super(parentShell);
    this.dataset = dataset;
  }

  @Override
  protected void afterCreate() {
    // Loads the config only after createDialogArea has built the panel, then lays the shell out
    // again.
    panel.loadConfig(dataset);
    getShell().layout(true, false);
  }

  @Override
  public Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    panel = new MappingPanel(
        area,
        SWT.NONE,
        dataset,
        (Function<Composite, Composite>) composite -> new NestedObjectPanel(composite, SWT.NONE));
    panel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    panel.addEditorChangeListener((Consumer<MappingEditor>) e -> this.editor = e);
    // Initial editor, used until a change event replaces it.
    editor = panel.getCurrentEditor();
    return area;
  }

  @Override
  protected void okPressed() {
    // An invalid editor shows its error title and message and keeps the dialog open.
    if (!editor.isValid()) {
      var errorMessage = editor.getValidationError();
      MessageDialogs.showError(
          getShell(),
          (String) errorMessage.getFirst(),
          (String) errorMessage.getSecond()
      );
    } else {
      super.okPressed();
    }
  }

  /**
   * The result getters read the latest editor, so they reflect its state at call time.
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
}

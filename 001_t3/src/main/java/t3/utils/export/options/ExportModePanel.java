/*
 * Provides an export-unit tab for a CollectionUnit whose only option beyond the shared preview
 * loader and options panel is the insertion mode. createContent lays out the preview loader, the
 * options panel and the mode picker, with separators between them. The picker writes the chosen
 * InsertionMode straight into the unit. The preview hooks, refreshOptions and createTypeSpecificUi
 * do nothing, formatPreview returns null, and the base tab is given no script language.
 */
package t3.utils.export.options;

import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.InsertionMode;
import t3.utils.export.formats.CollectionUnit;
import t3.utils.export.formats.ExportUnit;
import app.utils.gui.ContentViewer;
import t3.utils.editor.ScriptLanguage;

public class ExportModePanel extends ExportUnitTab {
  private CollectionUnit exportConfig;

  public ExportModePanel(Composite parent, CollectionUnit exportConfig,
      String sourceDescription, Runnable onChanged, Runnable onEdited,
      Function closeVerifier, String outputPath) {
    super(parent, SWT.NONE, sourceDescription,
        onChanged, onEdited, closeVerifier, outputPath, ScriptLanguage.NO_LANGUAGE);
    // This must be assigned before buildUi, because createContent reads exportConfig to build the
    // preview loader and the mode picker.
    this.exportConfig = exportConfig;
    buildUi();
  }

  @Override
  protected void createContent(Composite contents) {
    createPreviewLoader(contents, exportConfig);
    addSeparator(contents);
    createOptionsPanel(contents);
    addSeparator(contents);
    buildModeSection(contents);
  }

  /**
   * Builds a bold "Export mode" heading and an enum picker that starts on the unit's current mode
   * and labels each value with its long description.
   */
  private void buildModeSection(Composite parent) {
    Label modeLabel = new Label(parent, SWT.NONE);
    modeLabel.setText("Export mode");
    modeLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    // A picked mode is written straight to the config and onEdited runs. No preview update is
    // made, since this tab has none.
    ContentViewer.forEnum(parent, InsertionMode.class, exportConfig.getInsertionMode(),
        mode -> ((InsertionMode) mode).toLongDescription()).addListener(mode -> { InsertionMode insertionMode = (InsertionMode) mode;
      this.exportConfig.setInsertionMode(insertionMode);
      onEdited.run();
    });
  }

  @Override
  public void refreshOptions() {

  }

  @Override
  protected String formatPreview(List docList) {
    return null;
  }

  @Override
  protected ExportUnit getExportUnit() {
    return exportConfig;
  }

  @Override
  protected void createPreviewHeader(Composite parent) {

  }

  @Override
  protected void createPreviewArea(Composite contents) {

  }

  @Override
  protected void showPreview() {

  }

  @Override
  protected void hidePreview() {

  }

  @Override
  protected void updatePreview() {

  }

  @Override
  protected void createTypeSpecificUi() {

  }
}

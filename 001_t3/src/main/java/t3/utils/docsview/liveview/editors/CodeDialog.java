/*
 * Lets the user edit a BSON Code value in one multi-line text field. setValue before open seeds
 * result, which createDialogArea copies into the field. okPressed wraps whatever text is there,
 * even empty text, in a new Code and closes, and getValue returns it; nothing is validated.
 */
package t3.utils.docsview.liveview.editors;

import org.bson.types.Code;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.bson2.DocumentFactory;
import t3.utils.docsview.editors.ValueDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Editor for JavaScript code values.
 */
public class CodeDialog extends ValueDialog {

  Text codeText;
  /**
   * Set by setValue before open and replaced on OK; null leaves the field empty.
   */
  Code result;

  public CodeDialog(Shell parentShell, DocumentFactory settings) {
    super(parentShell, settings);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Editor: JavaScript");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(LayoutBuilder.create().numColumns(1).margins(10, 10).build());
    codeText = new Text(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    // Asks for room for about twelve lines of code, and fills and grows with the resizable dialog.
    codeText.setLayoutData(LayoutDataBuilder.create()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .hint(SwtHelper.unscaleX(450), SwtHelper.unscaleY(codeText.getLineHeight()) * 12)
      .build());
    if (result != null) {
      codeText.setText(result.getCode());
    }
    return composite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    // Builds a new Code rather than touching the old one, so the value passed to setValue is not
    // altered.
    result = new Code(codeText.getText());
    super.okPressed();
  }

  @Override
  public void setValue(Object value) {
    result = (Code) value;
  }

  @Override
  public Object getValue() {
    return result;
  }
}

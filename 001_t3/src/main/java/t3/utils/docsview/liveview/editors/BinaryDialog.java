/*
 * Lets the user edit a BSON Binary as a subtype from 0 to 255 plus its data in Base64. The owner
 * calls setValue before open, so createDialogArea can fill the widgets from result. okPressed
 * decodes the widgets into a new result and closes only when that works, and getValue hands result
 * back after the dialog ends. A decode failure shows an error and keeps the dialog open.
 */
package t3.utils.docsview.liveview.editors;

import java.util.Base64;

import org.bson.types.Binary;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.bson2.DocumentFactory;
import t3.utils.docsview.editors.ValueDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Editor for binary values: the subtype and the data in Base64.
 */
public class BinaryDialog extends ValueDialog {

  Spinner subtypeSpinner;
  Text dataText;
  /**
   * Holds the value given by setValue and, after OK, the newly built Binary; if it is null the
   * widgets start empty.
   */
  Binary result;

  public BinaryDialog(Shell parentShell, DocumentFactory settings) {
    super(parentShell, settings);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Editor: Binary");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(LayoutBuilder.create().numColumns(2).margins(10, 10).spacing(10, 10).build());
    new Label(composite, SWT.NONE).setText("Subtype:");
    subtypeSpinner = new Spinner(composite, SWT.BORDER);
    // Selection 0, range 0 to 255, no decimal digits, step 1, page step 16.
    subtypeSpinner.setValues(0, 0, 255, 0, 1, 16);
    new Label(composite, SWT.NONE).setText("Data (Base64):");
    dataText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    dataText.setLayoutData(LayoutDataBuilder.create()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .hint(SwtHelper.unscaleX(400), SwtHelper.unscaleY(dataText.getLineHeight()) * 8)
      .build());
    if (result != null) {
      // Masks the signed byte so a subtype stored as (byte) 0x80 shows as 128, not -128.
      subtypeSpinner.setSelection(result.getType() & 0xff);
      dataText.setText(Base64.getEncoder().encodeToString(result.getData()));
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
    try {
      // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet, so
      // wrapped text still decodes; blank text gives empty data.
      byte[] data = Base64.getMimeDecoder().decode(dataText.getText().trim());
      // The cast back to byte turns 128 to 255 into -128 to -1, the reverse of the mask used when
      // filling the spinner.
      result = new Binary((byte) subtypeSpinner.getSelection(), data);
    } catch (IllegalArgumentException e) {
      MessageDialogs.showErrorWithCause(getShell(), "Parse Error", "The data is not valid Base64", e);
      return;
    }
    super.okPressed();
  }

  @Override
  public void setValue(Object value) {
    result = (Binary) value;
  }

  @Override
  public Object getValue() {
    return result;
  }
}

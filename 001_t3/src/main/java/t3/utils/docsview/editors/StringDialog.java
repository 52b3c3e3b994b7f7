/*
 * Edits a string in a resizable multi-line text box. setValue stores the value as a string before
 * the dialog opens, and createDialogArea copies it into the text box. OK copies the text back, so
 * getValue returns the edited text; after a cancel it still returns the value passed to setValue.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Multi-line editor for string values.
 */
public class StringDialog extends ValueDialog {

  Text valueText;
  String value;

  public StringDialog(Shell parentShell) {
    super(parentShell, null);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Editor: String");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(LayoutBuilder.create().numColumns(1).margins(10, 10).build());
    valueText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    valueText.setLayoutData(LayoutDataBuilder.create()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .hint(SwtHelper.unscaleX(400), SwtHelper.unscaleY(valueText.getLineHeight()) * 10)
      .build());
    // A null value leaves the text box empty.
    if (value != null) {
      valueText.setText(value);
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
    // The text is taken whole, not trimmed, so leading and trailing spaces and newlines are kept.
    value = valueText.getText();
    super.okPressed();
  }

  @Override
  public void setValue(Object value) {
    // Any value is shown by its toString, so an Integer 42 edits as "42" and getValue returns a
    // String, not the original type.
    this.value = value == null ? null : value.toString();
  }

  @Override
  public Object getValue() {
    return value;
  }
}

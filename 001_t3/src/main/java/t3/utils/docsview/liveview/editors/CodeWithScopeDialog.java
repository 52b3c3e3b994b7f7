/*
 * Lets the user edit a BSON CodeWithScope as code text plus a scope document written in JSON.
 * setValue before open seeds result, and createDialogArea fills both fields from it, or starts the
 * scope as an empty document when there is no value. okPressed parses the scope with
 * Document.parse and closes only once that succeeds. getValue then returns the new result.
 */
package t3.utils.docsview.liveview.editors;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.bson.types.CodeWithScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.bson2.DocumentFactory;
import t3.utils.docsview.editors.ValueDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Editor for JavaScript code with a scope document; the scope is written in JSON.
 */
public class CodeWithScopeDialog extends ValueDialog {

  Text codeText;
  Text scopeText;
  /**
   * Null until setValue gives a value or OK builds one.
   */
  CodeWithScope result;

  public CodeWithScopeDialog(Shell parentShell, DocumentFactory settings) {
    super(parentShell, settings);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Editor: JavaScript with Scope");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(LayoutBuilder.create().numColumns(1).margins(10, 10).build());
    new Label(composite, SWT.NONE).setText("Code:");
    codeText = new Text(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    codeText.setLayoutData(LayoutDataBuilder.create()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .hint(SwtHelper.unscaleX(450), SwtHelper.unscaleY(codeText.getLineHeight()) * 10)
      .build());
    new Label(composite, SWT.NONE).setText("Scope (JSON document):");
    scopeText = new Text(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    // The code field asks for ten lines and the scope field for six; both grab space, so they
    // share the growth when the dialog is resized.
    scopeText.setLayoutData(LayoutDataBuilder.create()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .hint(SwtHelper.unscaleX(450), SwtHelper.unscaleY(scopeText.getLineHeight()) * 6)
      .build());
    if (result != null) {
      codeText.setText(result.getCode());
      // Uses the factory passed to the constructor, held by ValueDialog as settings, to turn the
      // scope into text.
      scopeText.setText(settings.toDisplayString(result.getScope()));
    } else {
      // Starts with an empty document so that OK on a new value has a scope that parses.
      scopeText.setText("{}");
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
      // Scope text that is not a JSON document throws JsonParseException, which shows the error
      // with its cause and keeps the dialog open.
      result = new CodeWithScope(codeText.getText(), Document.parse(scopeText.getText()));
    } catch (JsonParseException e) {
      MessageDialogs.showErrorWithCause(getShell(), "Parse Error", "The scope is not a valid JSON document", e);
      return;
    }
    super.okPressed();
  }

  @Override
  public void setValue(Object value) {
    result = (CodeWithScope) value;
  }

  @Override
  public Object getValue() {
    return result;
  }
}

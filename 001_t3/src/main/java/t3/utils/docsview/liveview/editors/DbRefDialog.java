/*
 * Lets the user edit a DBRef through three one-line fields: database, collection and the
 * referenced id written as a JSON value. setValue before open seeds result, which createDialogArea
 * turns into text. okPressed checks the collection, parses the id, and only then builds a new
 * DBRef and closes. Each failed check shows an error and leaves the dialog open.
 */
package t3.utils.docsview.liveview.editors;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.DBRef;

import t3.utils.bson2.DocumentFactory;
import t3.utils.docsview.editors.ValueDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Editor for DBRef values: database (optional), collection and the referenced id as a JSON value.
 */
public class DbRefDialog extends ValueDialog {

  Text databaseText;
  Text collectionText;
  Text idText;
  DBRef result;

  public DbRefDialog(Shell parentShell, DocumentFactory settings) {
    super(parentShell, settings);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Editor: DBRef");
  }

  private Text addRow(Composite composite, String label) {
    new Label(composite, SWT.NONE).setText(label);
    Text text = new Text(composite, SWT.BORDER);
    // Adds a label and a bordered one-line text that widens with the two-column grid, and returns
    // the text so the caller can keep it.
    text.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).hint(SwtHelper.unscaleX(300), -1).build());
    return text;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(LayoutBuilder.create().numColumns(2).margins(10, 10).spacing(10, 10).build());
    databaseText = addRow(composite, "Database:");
    collectionText = addRow(composite, "Collection:");
    idText = addRow(composite, "Id (JSON value):");
    if (result != null) {
      // A DBRef without a database shows as an empty field, matching okPressed, which turns an
      // empty field back into null.
      databaseText.setText(result.getDatabaseName() == null ? "" : result.getDatabaseName());
      collectionText.setText(result.getCollectionName());
      // The id is shown as the value part of a one-field shell-mode JSON document.
      String json = new Document("v", result.getId()).toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build());
      // With id 5 the JSON is {"v": 5}, and the text between the first colon and the last brace,
      // trimmed, is 5. The first colon is always the one after the key v, since the key holds
      // none.
      idText.setText(json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim());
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
    String collection = collectionText.getText().trim();
    if (collection.isEmpty()) {
      MessageDialogs.showError(getShell(), "Invalid DBRef", "Please enter a collection name");
      return;
    }
    Object id;
    try {
      // Wraps the id under key v, the reverse of the display step, so any single JSON value
      // parses; for example 5 becomes {"v": 5} and yields Integer 5.
      id = Document.parse("{\"v\": " + idText.getText() + "}").get("v");
    } catch (JsonParseException e) {
      MessageDialogs.showErrorWithCause(getShell(), "Parse Error", "The id is not a valid JSON value", e);
      return;
    }
    String database = databaseText.getText().trim();
    // An empty or blank database field becomes null, so the reference names no database.
    result = new DBRef(database.isEmpty() ? null : database, collection, id);
    super.okPressed();
  }

  @Override
  public void setValue(Object value) {
    result = (DBRef) value;
  }

  @Override
  public Object getValue() {
    return result;
  }
}

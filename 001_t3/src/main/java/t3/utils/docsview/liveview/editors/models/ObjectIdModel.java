/*
 * Converts between editor text and ObjectId. parse trims the text and checks it with
 * ObjectId.isValid before building the id, and toText gives the hex form, or String.valueOf for
 * any other value.
 */
package t3.utils.docsview.liveview.editors.models;

import org.bson.types.ObjectId;

import t3.utils.docsview.editors.models.EditorModel;
import t3.utils.json.DocumentParseException;

/**
 * Model for ObjectId values, edited as their 24-digit hex string.
 */
public class ObjectIdModel extends EditorModel {

  @Override
  public Object parse(String text) throws DocumentParseException {
    String s = text.trim();
    if (!ObjectId.isValid(s)) {
      throw invalid("An ObjectId has 24 hexadecimal digits");
    }
    return new ObjectId(s);
  }

  @Override
  public String toText(Object value) {
    return value instanceof ObjectId ? ((ObjectId) value).toHexString() : String.valueOf(value);
  }
}

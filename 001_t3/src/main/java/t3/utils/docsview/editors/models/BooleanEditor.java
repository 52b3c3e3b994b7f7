/*
 * Reads editor text as a Boolean by trimming it and matching true or false in any case, and writes
 * any value back through String.valueOf, so null shows as "null".
 */
package t3.utils.docsview.editors.models;

import t3.utils.json.DocumentParseException;

/**
 * Model for boolean values: "true" or "false", in any case.
 */
public class BooleanEditor extends EditorModel {

  @Override
  public Object parse(String text) throws DocumentParseException {
    String s = text.trim();
    if ("true".equalsIgnoreCase(s)) {
      return Boolean.TRUE;
    }
    if ("false".equalsIgnoreCase(s)) {
      return Boolean.FALSE;
    }
    // Blank text, such as "  ", also fails here.
    throw invalid("Expected true or false");
  }

  @Override
  public String toText(Object value) {
    return String.valueOf(value);
  }
}

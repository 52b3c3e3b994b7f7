package t3.utils.docsview.editors.models;

import org.bson.types.Decimal128;

import t3.utils.json.DocumentParseException;

/**
 * Model for numbers: whole numbers become Int32 or Int64 by size, other numbers Double; a
 * Decimal128 value stays Decimal128.
 */
public class NumberEditor extends EditorModel {

  /**
   * Set by toText, so a value shown as Decimal128 is parsed back as Decimal128.
   */
  private boolean decimal;

  @Override
  public Object parse(String text) throws DocumentParseException {
    String s = text.trim();
    try {
      if (decimal) {
        return Decimal128.parse(s);
      }
      try {
        // The narrowest type is tried first: 42 gives Integer, 3000000000 gives Long, 1.5 gives
        // Double.
        return Integer.valueOf(s);
      } catch (NumberFormatException e) {
        try {
          return Long.valueOf(s);
        } catch (NumberFormatException e2) {
          return Double.valueOf(s);
        }
      }
    } catch (NumberFormatException e) {
      throw invalid("Invalid number: " + s);
    }
  }

  @Override
  public String toText(Object value) {
    decimal = value instanceof Decimal128;
    return String.valueOf(value);
  }
}

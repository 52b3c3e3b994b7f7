/*
 * Reads text that matches FORMAT into a BsonTimestamp, and writes a BsonTimestamp back in the full
 * Timestamp(seconds, increment) form, so any text it writes parses again.
 */
package t3.utils.docsview.liveview.editors.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;

import t3.utils.docsview.editors.models.EditorModel;
import t3.utils.json.DocumentParseException;

/**
 * Model for timestamp values, edited as "Timestamp(seconds, increment)"; the word and the
 * parentheses may be left out.
 */
public class TimestampModel extends EditorModel {

  /**
   * Both numbers are digits only, with no sign, and whitespace is allowed around them, so " 5 , 7
   * " and "Timestamp(5, 7)" both match.
   */
  private static final Pattern FORMAT = Pattern.compile("\\s*(?:Timestamp\\s*\\()?\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)?\\s*");

  @Override
  public Object parse(String text) throws DocumentParseException {
    Matcher m = FORMAT.matcher(text);
    if (!m.matches()) {
      throw invalid("Expected Timestamp(seconds, increment)");
    }
    try {
      // Unsigned parsing accepts values up to 4294967295 and stores those above 2147483647 as
      // negative ints; a larger number throws.
      return new BsonTimestamp(Integer.parseUnsignedInt(m.group(1)), Integer.parseUnsignedInt(m.group(2)));
    } catch (NumberFormatException e) {
      throw invalid("Timestamp parts must fit in 32 bits");
    }
  }

  @Override
  public String toText(Object value) {
    if (value instanceof BsonTimestamp) {
      BsonTimestamp ts = (BsonTimestamp) value;
      return "Timestamp(" + Integer.toUnsignedString(ts.getTime()) + ", " + Integer.toUnsignedString(ts.getInc()) + ")";
    }
    return String.valueOf(value);
  }
}

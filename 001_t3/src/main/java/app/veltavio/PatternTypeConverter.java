/*
 * Compiles a string into a java.util.regex.Pattern, turning a syntax error into
 * ConversionException.
 */
package app.veltavio;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class PatternTypeConverter extends ValueConverter {

  @Override
  public Object convertString(String value) {
    try {
      return Pattern.compile(value);
    } catch (PatternSyntaxException ex) {
      throw new ConversionException();
    }
  }
}

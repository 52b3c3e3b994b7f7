/*
 * Converts a Java Pattern or a BSON regular expression into a document with "$regex" and
 * "$options" keys. That document is written through writeValue. Any other type logs a warning and
 * produces no output.
 */
package t3.utils.bson;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.FlagCodec;
import t3.utils.ValueFormat;
import t3.utils.codegen.ValueCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * Regex entry type serializer
 */
class RegexWriter extends ValueCodeGen
{
  final RubyValueWriter serializer;

  public RegexWriter(RubyValueWriter serializer, ValueWriter format)
  {
    super(serializer, format);
    this.serializer = serializer;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    String re, options;

    if (entry instanceof Pattern)
    {
      Pattern pe = (Pattern) entry;
      re = pe.pattern();
      // Java flag bits become option letters via FlagCodec and are then sorted, so the same flags
      // always give the same string whatever order FlagCodec emits them in.
      char[] optionChars = FlagCodec.toFlagString(pe.flags()).toCharArray();
      Arrays.sort(optionChars);
      options = new String(optionChars);
    }
    else
    if (entry instanceof BsonRegularExpression)
    {
      BsonRegularExpression re2 = (BsonRegularExpression) entry;
      re = re2.getPattern();
      // BSON options are used exactly as stored, without sorting.
      options = re2.getOptions();
    }
    else
    {
      Logger.warn("Invalid Regex serialization: " + entry);
      return;
    }

    Document regex = new Document()
      .append("$regex", re)
      .append("$options", options);

    writeValue(regex, out, format);
  }

}

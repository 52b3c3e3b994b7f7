/*
 * Emits a Pattern.compile call that rebuilds a regular expression from either a
 * java.util.regex.Pattern or a BsonRegularExpression. Both inputs are reduced to a pattern string
 * and a string of flag letters. For a Pattern, FlagCodec first turns its int flags into those
 * letters. Each letter is then mapped back to a bit value, and the set bits become named Pattern
 * constants joined with " | ".
 */
package t3.utils.mongoshell;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import t3.utils.FlagCodec;
import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a Java {@link Pattern} or a Mongo {@link BsonRegularExpression} object
 */
class RegexWriter extends ValueWriterBase {

    final CodeGenContext context;

    RegexWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        String pattern;
        String flagStr;
        if(value instanceof Pattern){
            final Pattern rex = (Pattern) value;
            pattern = rex.pattern();
            flagStr = FlagCodec.toFlagString(rex.flags());
        }
        else if(value instanceof BsonRegularExpression){
            final BsonRegularExpression rex = (BsonRegularExpression)value;
            pattern = rex.getPattern();
            flagStr = rex.getOptions();
        }
        else {
            // Any other type logs a warning and returns before anything is appended.
            Logger.warn("Invalid Regex serialization: " + value);
            return;
        }

        // Each letter's value is tested against every listed Pattern constant, so a letter that
        // maps to several bits adds several names, and a repeated letter adds its names again.
        List<String> flags = new ArrayList<>();
        for (char c : flagStr.toCharArray()){
            int fl = FlagCodec.flagValue(c);
            if((fl & Pattern.CASE_INSENSITIVE) != 0)
                flags.add("Pattern.CASE_INSENSITIVE");
            if((fl & Pattern.MULTILINE) != 0)
                flags.add("Pattern.MULTILINE");
            if((fl & Pattern.DOTALL) != 0)
                flags.add("Pattern.DOTALL");
            if((fl & Pattern.UNICODE_CASE) != 0)
                flags.add("Pattern.UNICODE_CASE");
            if((fl & Pattern.CANON_EQ) != 0)
                flags.add("Pattern.CANON_EQ");
            if((fl & Pattern.UNIX_LINES) != 0)
                flags.add("Pattern.UNIX_LINES");
            if((fl & Pattern.LITERAL) != 0)
                flags.add("Pattern.LITERAL");
            if((fl & Pattern.UNICODE_CHARACTER_CLASS) != 0)
                flags.add("Pattern.UNICODE_CHARACTER_CLASS");
            if((fl & Pattern.COMMENTS) != 0)
                flags.add("Pattern.COMMENTS");
        }
        context.addImport("java.util.regex.Pattern");
        // With no matched flags, the one-argument form is written, e.g. Pattern.compile("a.b").
        // With letters mapping to CASE_INSENSITIVE and MULTILINE, it becomes
        // Pattern.compile("a.b", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).
        append(out, "Pattern.compile(" + context.quote(pattern) + (flags.isEmpty() ? "" : ", " + String.join(" | ", flags)) + ")");
    }
}

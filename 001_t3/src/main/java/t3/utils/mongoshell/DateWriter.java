/*
 * Emits a SimpleDateFormat parse expression that rebuilds a Date from its text form, registering
 * the imports and the ParseException that the generated call can throw.
 */
package t3.utils.mongoshell;

import java.util.Date;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a {@link Date} object.
 */
class DateWriter extends ValueWriterBase {

    final CodeGenContext context;

    DateWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final Date date = (Date)value;
        context.addImport("java.text.SimpleDateFormat");
        context.addImport("java.text.ParseException");
        context.addException("ParseException");
        // The pattern literal written here has to agree with CodeGenContext.dateFormat, which
        // produces the quoted text being parsed.
        append(out, "new SimpleDateFormat(\"yyyy-MM-dd HH:mm:ss.SSSZ\").parse(" + context.quote(CodeGenContext.dateFormat.format(date)) + ")");
    }
}

package t3.utils.mongoshell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;
import t3.utils.codegen.CodeWriterFacade;
import t3.utils.values.containers.ContainerAdapters;
import t3.utils.writer.TextFormatter;

/**
 * Writes values as Java code of the MongoDB driver. It registers one writer per value type and
 * gives them the quoting rules, the imports and the checked exceptions of the generated code.
 */
public class CodeGenContext extends CodeWriterFacade {

    /** Dates are generated as a SimpleDateFormat parse of this form. */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    /**
     * Insertion order is kept and duplicates are dropped, so each exception is named once in the
     * generated throws clause.
     */
    private final Set<String> exceptions = new LinkedHashSet<>();

    public CodeGenContext(TextFormatter formatter) {
        // init runs first, so the formatter is in place before any writer is registered.
        init(formatter);
        // ArrayList and BasicDBList share the array writer. Each gets the container adapter for
        // its own class.
        register(ArrayList.class, new ArrayWriter(this, this, ContainerAdapters.forClass(ArrayList.class)));
        register(BasicDBList.class, new ArrayWriter(this, this, ContainerAdapters.forClass(BasicDBList.class)));
        register(BasicDBObject.class, new DocumentWriter(this, this, ContainerAdapters.forClass(BasicDBObject.class)));
        register(Document.class, new DocumentWriter(this, this, ContainerAdapters.forClass(Document.class)));
        register(Map.Entry.class, new MapEntryWriter(this, this));
        register(DBRef.class, new DbRefWriter(this, this));
        // Both reference types are written by the same writer.
        register(BsonDbPointer.class, new DbRefWriter(this, this));
        register(CodeWScope.class, new CodeWScopeWriter(this, this));
        // Both code-with-scope types are written by the same writer.
        register(CodeWithScope.class, new CodeWScopeWriter(this, this));
        register(Pattern.class, new RegexWriter(this));
        // A Java Pattern and a BSON regular expression share one writer.
        register(BsonRegularExpression.class, new RegexWriter(this));
        register(ObjectId.class, new ObjectIdWriter(this));
        register(Date.class, new DateWriter(this));
        register(MaxKey.class, new MaxKeyWriter(this));
        register(MinKey.class, new MinKeyWriter(this));
        register(Decimal128.class, new Decimal128Writer(this));
        register(Integer.class, new IntegerWriter(this));
        register(Long.class, new LongWriter(this));
        register(Double.class, new DoubleWriter(this));
        register(String.class, new StringValueWriter(this));
        register(Symbol.class, new SymbolWriter(this));
        // String.valueOf gives true or false, which is already a valid Java literal.
        register(Boolean.class, new ValueWriterBase() {
            @Override
            public void write(Object value, StringBuilder out, ValueFormat format) {
                append(out, String.valueOf(value));
            }
        });
        // This is registered under the null key. It writes the Java literal null.
        register(null, new ValueWriterBase() {
            @Override
            public void write(Object value, StringBuilder out, ValueFormat format) {
                append(out, "null");
            }
        });
    }

    /** A double-quoted Java string literal. */
    public String quote(String text) {
        // escapeJava escapes quotes, backslashes and control characters, so the literal compiles.
        // For example, a"b becomes "a\"b".
        return "\"" + StringEscapeUtils.escapeJava(text) + "\"";
    }

    /** Starts a new, indented line. */
    public void newLine(StringBuilder out) {
        startNewLine(out);
    }

    /** The number of the line being written. */
    public int lineCount() {
        return getLineNumber();
    }

    /** Records a checked exception the generated code throws, e.g. "ParseException". */
    public void addException(String exception) {
        exceptions.add(exception);
    }

    /** The checked exceptions recorded, in the order first added. */
    public Set<String> getExceptions() {
        // This is the live set, not a copy. Adding to it changes what the context has recorded.
        return exceptions;
    }
}

package t3.utils.export.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.utils.bson2.BsonConverter;
import t3.utils.export.CollationConverter;
import t3.utils.export.ContentSource;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Reads a CSV source with the given options and turns its records into documents. parse() (or
 * open()) starts reading from the top; the header row, if any, is read then.
 */
public class CsvExporter {

    private final ContentSource source;
    private final CsvOptions options;

    private Reader reader;
    private CSVParser parser;
    private Iterator<CSVRecord> records;
    private List<String> headers = new ArrayList<>();
    private RuntimeException parseError;
    private volatile long recordCount;

    public CsvExporter(ContentSource source, CsvOptions options) throws IOException {
        this.source = source;
        this.options = options;
    }

    public CsvOptions getOptions() {
        return options;
    }

    public void open() throws IOException {
        parse();
    }

    /**
     * Opens the source from the top, skips the lines to skip and reads the header row. Without a
     * header row the columns are named Field_0, Field_1, ... after the first record.
     */
    public void parse() throws IOException {
        openParser();
        headers = new ArrayList<>();
        if (!records.hasNext()) {
            return;
        }
        if (options.noHeader) {
            CSVRecord first = records.next();
            for (int i = 0; i < first.size(); i++) {
                headers.add("Field_" + i);
            }
            openParser();
        } else {
            for (String h : records.next()) {
                headers.add(h);
            }
        }
    }

    /**
     * Starts again from the first record after the header, keeping the headers read by parse().
     */
    public void restart() throws IOException {
        openParser();
        if (!options.noHeader && records.hasNext()) {
            records.next();
        }
    }

    /**
     * Like restart(), for use after a parse error was set; it throws nothing.
     */
    public void rewind() {
        try {
            restart();
        } catch (IOException ex) {
            Logger.debug(ex);
        }
    }

    /**
     * After a parse error every line is read as one column.
     */
    public void setParseError(RuntimeException error) {
        this.parseError = error;
        rewind();
    }

    public boolean hasParseError() {
        return parseError != null;
    }

    public String getParseErrorMessage() {
        if (parseError == null) {
            return null;
        }
        return parseError.getCause() != null ? parseError.getCause().getMessage() : parseError.getMessage();
    }

    public List<String> getHeaders() {
        return headers;
    }

    private void openParser() throws IOException {
        closeQuietly();
        reader = new BufferedReader(source.openReader());
        for (int i = 0; i < options.skipLines; i++) {
            if (((BufferedReader) reader).readLine() == null) {
                break;
            }
        }
        CSVFormat.Builder format = CSVFormat.RFC4180.builder()
                .setIgnoreSurroundingSpaces(false)
                .setTrim(false);
        if (parseError != null) {
            // one column per line: a delimiter and quote that cannot occur in text
            format.setDelimiter('\u0000').setQuote(null);
        } else {
            format.setDelimiter(options.delimiter).setQuote(options.textQualifier);
        }
        parser = CSVParser.parse(reader, format.build());
        records = parser.iterator();
    }

    /**
     * Reads up to count records as lists of cell texts.
     */
    public List<List<String>> readRows(int count) {
        List<List<String>> rows = new ArrayList<>();
        while (rows.size() < count && records != null && records.hasNext()) {
            CSVRecord record = records.next();
            List<String> row = new ArrayList<>(record.size());
            for (String cell : record) {
                row.add(cell);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Reads up to count records as documents.
     */
    public List<RootDocument> readDocuments(int count) {
        List<RootDocument> docs = new ArrayList<>();
        while (docs.size() < count && records != null && records.hasNext()) {
            docs.add(toDocument(records.next()));
        }
        return docs;
    }

    /**
     * Hands every remaining record to the listener as a document and counts them.
     */
    public void processAll(RecordListener listener) throws InterruptedException {
        while (records.hasNext()) {
            RootDocument doc = toDocument(records.next());
            recordCount++;
            listener.accept(doc);
        }
    }

    public long getRecordCount() {
        return recordCount;
    }

    public long getSizeEstimate() {
        return source.getLength();
    }

    public void close() {
        closeQuietly();
    }

    private void closeQuietly() {
        try {
            if (parser != null) {
                parser.close();
            }
            if (reader != null) {
                reader.close();
            }
        } catch (IOException ex) {
            Logger.debug(ex);
        }
        parser = null;
        reader = null;
        records = null;
    }

    private RootDocument toDocument(CSVRecord record) {
        Document doc = new Document();
        for (int i = 0; i < record.size(); i++) {
            if (isSkipped(options.ignoredColumns, i) || isSkipped(options.nullFlags, i)) {
                continue;
            }
            String name = fieldName(i);
            if (name == null || name.isEmpty()) {
                continue;
            }
            String text = record.get(i);
            if (options.trimLeading) {
                text = text.replaceAll("^\\s+", "");
            }
            if (options.trimTrailing) {
                text = text.replaceAll("\\s+$", "");
            }
            Object value;
            if (text.isEmpty()) {
                if (options.emptyFieldStrategy == CsvOptions.EmptyFieldImportStrategy.EXCLUDE) {
                    continue;
                }
                value = options.emptyFieldStrategy == CsvOptions.EmptyFieldImportStrategy.MAKE_NULL ? null : "";
            } else {
                if (options.unescapeControlCharacters) {
                    text = unescape(text);
                }
                CollationConverter type = options.columnTypes != null && i < options.columnTypes.length && options.columnTypes[i] != null
                        ? options.columnTypes[i] : CollationConverter.STRING;
                Pair<FieldType, Object> converted = TypeInference.convert(type, text);
                value = converted.getSecond();
            }
            put(doc, name, value);
        }
        return BsonConverter.toRootField(doc);
    }

    private static boolean isSkipped(Boolean[] flags, int i) {
        return flags != null && i < flags.length && Boolean.TRUE.equals(flags[i]);
    }

    private String fieldName(int i) {
        List<String> names = options.targetFieldNames != null ? options.targetFieldNames : headers;
        if (i >= names.size()) {
            return options.noHeader ? "Field_" + i : null;
        }
        return names.get(i);
    }

    /**
     * Dotted names become embedded documents, and numeric parts become array positions unless
     * array detection is off. With flatten the dots are replaced by underscores.
     */
    private void put(Document doc, String name, Object value) {
        if (options.flatten) {
            doc.put(name.replace('.', '_'), value);
            return;
        }
        String[] parts = name.split("\\.");
        Object container = doc;
        for (int p = 0; p < parts.length - 1; p++) {
            boolean nextIsIndex = !options.disableArrayDetection && isIndex(parts[p + 1]);
            Object child = get(container, parts[p]);
            if (child == null) {
                child = nextIsIndex ? new ArrayList<>() : new Document();
                set(container, parts[p], child);
            }
            container = child;
        }
        set(container, parts[parts.length - 1], value);
    }

    private boolean isIndex(String part) {
        return !part.isEmpty() && part.chars().allMatch(Character::isDigit);
    }

    private Object get(Object container, String key) {
        if (container instanceof List) {
            List list = (List) container;
            int idx = Integer.parseInt(key);
            return idx < list.size() ? list.get(idx) : null;
        }
        return ((Document) container).get(key);
    }

    private void set(Object container, String key, Object value) {
        if (container instanceof List) {
            List list = (List) container;
            int idx = Integer.parseInt(key);
            while (list.size() <= idx) {
                list.add(null);
            }
            list.set(idx, value);
        } else {
            ((Document) container).put(key, value);
        }
    }

    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                switch (n) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    default: sb.append(n); break;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

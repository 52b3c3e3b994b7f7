/*
 * Builds one nested document from one result row. It matches each selected field to a column by
 * label and converts the cell through a converter chosen by the field's target type. It then hands
 * the flat field list to a DocumentBuilder to unflatten. Null cells and failed conversions are
 * handed to policies taken from ReadOptions, which decide what is added for them.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.ConnectionContext;
import t3.veltavio.schema.Row;
import t3.veltavio.schema.Value;
import t3.veltavio.settings.ExtendedFieldInfo;
import t3.utils.export.errors.ExportConfigException;
import t3.utils.jsonio.ExportException;
import app.utils.document.RootDocument;
import app.utils.document.DocumentBuilder;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public final class DocumentConverter {

    /**
     * Connection context that FieldValueVisitor reads to turn timestamp cells into dates.
     */
    final ConnectionContext context;

    public DocumentConverter(ConnectionContext context) {
        this.context = context;
    }

    public RootDocument convertRows(Row row, ReadOptions options, List selectedFields) throws ExportConfigException, ExportException {
        try {
            Map<String, Integer> columnIndices = new HashMap<>();
            Value[] value = row.getValues();
            int length = value.length;
            
            // Maps each column name to its index; if two columns share a name the later one wins,
            // because put overwrites.
            for (int i=0; i<length; i++) {
                columnIndices.put(row.getColumnName(i), i);
            }
            
            List fields = new ArrayList<>(length);
            List missingColumns = new ArrayList<>();
            // Every selected field is processed even after a missing column is found, so the error
            // below names all missing labels at once: labels name and age against columns id and
            // name give "The following columns are unavailable: age".
            for (ExtendedFieldInfo selectedField : (List<ExtendedFieldInfo>) selectedFields) {
                
                if (!columnIndices.containsKey(selectedField.getLabel())) {
                    missingColumns.add(selectedField.getLabel());
                    continue;
                }
                int columnIndex = columnIndices.get(selectedField.getLabel());
                // A null array slot leaves the field out without asking the row processor, unlike
                // a Value that reports isNull.
                if (value[columnIndex] == null) {
                    continue;
                }
                Value columnValue = value[columnIndex];
                String columnName = row.getColumnName(columnIndex);
                if (value[columnIndex].isNull()) {
                    options.getRowProcessor().process(selectedField, fields::add);
                } else {
                    try {
                        Object convertedValue = convertField(columnValue, selectedField.getFieldType());
                        fields.add(new DocumentField(selectedField.getFieldName(), selectedField.getFieldType(), convertedValue));
                    } catch (Exception ex) {
                        // Any Exception thrown by the conversion goes to the bad-field handler
                        // instead of ending the row.
                        options.getBadFieldHandler().handleBadField(fields::add, selectedField, columnName, ex);
                    }
                }
            }
            if (!missingColumns.isEmpty()) {
                throw new RuntimeException("The following columns are unavailable: " + String.join(", ", missingColumns));
            }
            return new DocumentBuilder(options).unflatten(fields);
        } catch(Throwable ex) {
            // Every failure, the missing-column RuntimeException included, is logged here and
            // rethrown unchanged; precise rethrow keeps the declared checked exceptions valid.
            Logger.warn(ex);
            throw ex;
        }
    }

    private Object convertField(Value value, FieldType fieldType) {
        ValueConverter converter = ValueConverter.forType(fieldType);
        return value.getValueType().visit(new FieldValueVisitor(this, converter, value));
    }

}

/*
 * Accumulates SQL text and records the character offset of each placeholder as it is written. bind
 * then splices dialect literals in at those offsets and leaves the buffer untouched, so the same
 * builder can be bound many times. Only appendPlaceholder creates bindable positions, and a
 * question mark passed through appendSql is copied unchanged.
 */
package t3.veltavio.dialect;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import app.veltavio.SqlScript;
import app.veltavio.SqlStatement;
import t3.veltavio.tosql.SqlValue;

final class SqlStatementBuilder implements SqlStatement {
    
    /**
     * Marks the position of a value that is bound later.
     */
    private static final String PLACEHOLDER = "?";
    
    private final StringBuilder sqlBuffer;
    private final AbstractSqlDialect dialect;
    private final List<Placeholder> placeholders;

    public SqlStatementBuilder(AbstractSqlDialect dialect) {
        Preconditions.checkNotNull(dialect);
        this.dialect = dialect;
        this.sqlBuffer = new StringBuilder();
        placeholders = new ArrayList<>();
    }

    /**
     * Appends some SQL statement to this builder.
     */
    public final void appendSql(String sqlSnippet) {
        Preconditions.checkNotNull(sqlSnippet);
        sqlBuffer.append(sqlSnippet);
    }
    
    protected final void appendPlaceholder() {
        // The offset is taken before the append, so it points at the placeholder character itself.
        placeholders.add(new Placeholder(sqlBuffer.length()));
        sqlBuffer.append(PLACEHOLDER);
    }

    @Override
    public final String toSqlString() {
        return sqlBuffer.toString();
    }
    
    @Override
    public final SqlScript bind(List<SqlValue> boundValues) {
        Preconditions.checkNotNull(boundValues);
        
        // The number of values must equal the number of placeholders exactly. The values are
        // matched to placeholders by position in the order they were appended.
        if (placeholders.size() != boundValues.size()) {
            throw new IllegalArgumentException(
                "You need to provide values for all " + placeholders.size() + 
                " parameters to instantiate the query: " + toSqlString());
        }

        final StringBuilder replacedBuffer = new StringBuilder();
        int currentIndex = 0;
        for (int i = 0; i < boundValues.size(); i++) {
            final SqlValue currentValue = boundValues.get(i);
            final Placeholder currentPlaceholder = placeholders.get(i);
            
            // Copy SQL string up to this placeholder
            replacedBuffer.append(sqlBuffer.subSequence(currentIndex, currentPlaceholder.index));
            // For "a = ?" the placeholder sits at offset 4. Binding 5 copies "a = ", moves to
            // offset 5, and appends 5, which gives "a = 5".
            currentIndex = currentPlaceholder.index + PLACEHOLDER.length();
            
            // Copy literal
            replacedBuffer.append(dialect.toSqlLiteral(currentValue));
        }
        
        // Copy the final unchanged part
        if (currentIndex < sqlBuffer.length()) {
            // Copies any text that follows the last placeholder, or the whole buffer when there
            // are no placeholders.
            replacedBuffer.append(sqlBuffer.subSequence(currentIndex, sqlBuffer.length()));
        }

        // The result gets its own buffer, so appending to this builder afterwards does not change
        // it.
        return new BoundStatement(this, replacedBuffer);        
    }
}

package t3.utils.bson2.sql;

import java.util.ArrayList;
import java.util.List;

import t3.utils.parsing.SqlSyntaxException;

/**
 * SQL text split into its statements at ';'. Each statement is parsed when it is asked for, so an
 * error in one statement does not stop another from running.
 */
public final class SqlStatementList {

    private final String text;
    /**
     * Parallel to ends: statement i ends at ends.get(i).
     */
    private final List<List<SqlToken>> statements = new ArrayList<>();
    /** The offset just after each statement, i.e. of its ';' or the end of the text. */
    private final List<Integer> ends = new ArrayList<>();

    private SqlStatementList(String text) {
        this.text = text;
    }

    /**
     * @throws SqlSyntaxException when the text cannot be split into tokens (e.g. an unterminated
     *         string); the position is an offset in the given text
     */
    public static SqlStatementList parse(String text) throws SqlSyntaxException {
        SqlStatementList list = new SqlStatementList(text);
        List<SqlToken> current = new ArrayList<>();
        for (SqlToken token : SqlTokenizer.tokenize(text)) {
            // A ';' inside a string or quoted name is part of that token, so only real separators
            // split.
            if (token.isSymbol(";")) {
                list.add(current, token.position);
                current = new ArrayList<>();
            } else {
                current.add(token);
            }
        }
        // The last statement needs no closing ';'. Text after the final ';' that holds only
        // whitespace or comments adds nothing.
        list.add(current, text.length());
        return list;
    }

    private void add(List<SqlToken> tokens, int end) {
        // Empty statements, e.g. between two ';', are left out.
        if (!tokens.isEmpty()) {
            statements.add(tokens);
            ends.add(end);
        }
    }

    public int size() {
        return statements.size();
    }

    /**
     * The statement at the given offset of the text: the first statement that ends at or after
     * it, or the last statement for an offset behind all of them.
     *
     * @throws SqlSyntaxException when there is no statement or it is not valid SQL
     */
    public SqlStatement statementAt(int offset) throws SqlSyntaxException {
        if (statements.isEmpty()) {
            // The offset is clamped to 0..text.length() for the error position.
            throw new SqlSyntaxException("No SQL statement found", Math.max(0, Math.min(offset, text.length())));
        }
        int index = statements.size() - 1;
        for (int i = 0; i < statements.size(); i++) {
            // An offset equal to the end, i.e. just before the ';', still belongs to that
            // statement; one after the ';' selects the next.
            if (offset <= ends.get(i)) {
                index = i;
                break;
            }
        }
        List<SqlToken> tokens = statements.get(index);
        // The title starts at the first token, so leading comments and whitespace are not in it;
        // the ';' is excluded because the end is its offset.
        String title = text.substring(tokens.get(0).position, ends.get(index)).trim();
        return new SqlParser(tokens, ends.get(index)).parseStatement(title);
    }
}

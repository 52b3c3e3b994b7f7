package t3.utils.bson2.sql;

/**
 * One token of SQL text; the position is the offset of its first character.
 */
final class SqlToken {

    enum Kind {
        WORD, QUOTED_NAME, STRING, NUMBER, SYMBOL, END
    }

    final Kind kind;
    final String text;
    final int position;

    SqlToken(Kind kind, String text, int position) {
        this.kind = kind;
        this.text = text;
        this.position = position;
    }

    boolean isKeyword(String keyword) {
        // Only bare words match, case-insensitively: a quoted [select] is a name, never a keyword.
        return kind == Kind.WORD && text.equalsIgnoreCase(keyword);
    }

    boolean isSymbol(String symbol) {
        return kind == Kind.SYMBOL && text.equals(symbol);
    }

    @Override
    public String toString() {
        // END has no useful text, so messages name it in words.
        return kind == Kind.END ? "end of statement" : "'" + text + "'";
    }
}

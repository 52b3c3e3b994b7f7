/*
 * Turns SQL text into a flat list of tokens in one left-to-right pass, without splitting
 * statements. Each token records the offset of its first character, so syntax errors can point
 * back into the text. Whitespace and comments produce no token, and no END token is added. Any
 * character outside the known forms stops the scan with a SqlSyntaxException.
 */
package t3.utils.bson2.sql;

import java.util.ArrayList;
import java.util.List;

import t3.utils.parsing.SqlSyntaxException;

/**
 * Splits SQL text into tokens. Strings are in single quotes ('' is a quote); names may be quoted
 * with [ ], ` ` or " "; "--" starts a line comment and "/* ... *&#47;" a block comment.
 */
final class SqlTokenizer {

    private SqlTokenizer() {
    }

    /**
     * Each branch consumes one complete token or skip and leaves i on the next unread character;
     * the loop ends when i reaches n, so empty or all-whitespace text gives an empty list.
     */
    static List<SqlToken> tokenize(String text) throws SqlSyntaxException {
        List<SqlToken> tokens = new ArrayList<>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
                // Stops on the '\n' without consuming it; the next pass skips it as whitespace. A
                // comment on the last line simply runs to the end of the text.
                while (i < n && text.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
                int end = text.indexOf("*/", i + 2);
                if (end < 0) {
                    throw new SqlSyntaxException("Unterminated comment", i);
                }
                i = end + 2;
            } else if (c == '\'') {
                StringBuilder value = new StringBuilder();
                // start keeps the offset of the opening quote for both the token and the error,
                // while i moves past it.
                int start = i++;
                while (true) {
                    if (i >= n) {
                        throw new SqlSyntaxException("Unterminated string", start);
                    }
                    char d = text.charAt(i++);
                    if (d == '\'') {
                        // A doubled quote is one quote in the value: 'it''s' gives it's, and the
                        // loop carries on.
                        if (i < n && text.charAt(i) == '\'') {
                            value.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        value.append(d);
                    }
                }
                tokens.add(new SqlToken(SqlToken.Kind.STRING, value.toString(), start));
            } else if (c == '[' || c == '`' || c == '"') {
                // '[' closes with ']', while backtick and double quote close with themselves;
                // doubling works for all three, so [a]]b] gives a]b.
                char close = c == '[' ? ']' : c;
                StringBuilder value = new StringBuilder();
                int start = i++;
                while (true) {
                    if (i >= n) {
                        throw new SqlSyntaxException("Unterminated name", start);
                    }
                    char d = text.charAt(i++);
                    if (d == close) {
                        // A doubled closing character stands for itself.
                        if (i < n && text.charAt(i) == close) {
                            value.append(close);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        value.append(d);
                    }
                }
                tokens.add(new SqlToken(SqlToken.Kind.QUOTED_NAME, value.toString(), start));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                // Digits and dots are taken together, and a leading dot such as .5 is allowed by
                // the branch test.
                int start = i;
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                // The exponent is taken only when digits follow the optional sign: "2e+5" is one
                // NUMBER, but in "3e+x" the token ends at 3 and "e" is read next as a WORD.
                if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    int exp = i + 1;
                    if (exp < n && (text.charAt(exp) == '+' || text.charAt(exp) == '-')) {
                        exp++;
                    }
                    if (exp < n && Character.isDigit(text.charAt(exp))) {
                        i = exp;
                        while (i < n && Character.isDigit(text.charAt(i))) {
                            i++;
                        }
                    }
                }
                tokens.add(new SqlToken(SqlToken.Kind.NUMBER, text.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                // Words may contain digits but never start with one, because digits are caught by
                // the number branch above.
                int start = i;
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                        || text.charAt(i) == '$')) {
                    i++;
                }
                tokens.add(new SqlToken(SqlToken.Kind.WORD, text.substring(start, i), start));
            } else {
                // Guarded by i + 1 < n, so at the last character two is empty and only the
                // single-character symbols can match.
                String two = i + 1 < n ? text.substring(i, i + 2) : "";
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")) {
                    tokens.add(new SqlToken(SqlToken.Kind.SYMBOL, two, i));
                    i += 2;
                } else if ("(),*=<>.;-+".indexOf(c) >= 0) {
                    // A single '-' reaches here only when no second '-' follows, because "--" was
                    // taken as a comment first.
                    tokens.add(new SqlToken(SqlToken.Kind.SYMBOL, String.valueOf(c), i));
                    i++;
                } else {
                    // The offset of the bad character becomes the error position.
                    throw new SqlSyntaxException("Unexpected character '" + c + "'", i);
                }
            }
        }
        return tokens;
    }
}

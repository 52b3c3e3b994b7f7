/*
 * Hand-written lexer that turns script text into ANTLR CommonTokens stored in a ScriptTokenSource.
 * build() scans a working copy of the text. For each token, next() reads from pos and returns its
 * type, then emit() stores the token with the line and column of its start and moves line and
 * column past its characters. lastType holds the type of the last non-hidden token, and
 * isRegexPossible uses it to tell a regular expression from a division. Option setters take effect
 * only if called before build() or tokenize(), and each build() call resets all scanning state.
 */
package t3.utils.bson2.script.parser;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenSource;
import org.antlr.v4.runtime.misc.Pair;

import t3.utils.shell.grammar.generated.ScriptTokenSource;

/**
 * Splits shell JavaScript into tokens. White space, line breaks and comments go to the hidden
 * channel; a slash starts a regular expression literal wherever a division can't stand.
 * <p>
 * Options: strict mode makes the strict-mode reserved words (implements, interface, package,
 * private, protected, public, static, yield) keywords; lower case reads the text case-insensitively
 * (the token texts keep their case); function declaration mode reads the text as one declaration,
 * so a semicolon that ends the text is not part of it.
 */
public class ScriptLexer {

    /**
     * Token type codes. 0 is not among them, so lastType starts at a value no token has. The
     * keyword and punctuator tables below map onto these codes.
     */
    public static final int RegularExpressionLiteral = 1, LineTerminator = 2, OpenBracket = 3, CloseBracket = 4,
            OpenParen = 5, CloseParen = 6, OpenBrace = 7, CloseBrace = 8, SemiColon = 9, Comma = 10, Assign = 11,
            QuestionMark = 12, Colon = 13, Dot = 14, PlusPlus = 15, MinusMinus = 16, Plus = 17, Minus = 18,
            BitNot = 19, Not = 20, Multiply = 21, Divide = 22, Modulus = 23, RightShiftArithmetic = 24,
            LeftShiftArithmetic = 25, RightShiftLogical = 26, LessThan = 27, MoreThan = 28, LessThanEquals = 29,
            GreaterThanEquals = 30, Equals = 31, NotEquals = 32, IdentityEquals = 33, IdentityNotEquals = 34,
            BitAnd = 35, BitXOr = 36, BitOr = 37, And = 38, Or = 39, MultiplyAssign = 40, DivideAssign = 41,
            ModulusAssign = 42, PlusAssign = 43, MinusAssign = 44, LeftShiftArithmeticAssign = 45,
            RightShiftArithmeticAssign = 46, RightShiftLogicalAssign = 47, BitAndAssign = 48, BitXorAssign = 49,
            BitOrAssign = 50, Arrow = 51, Ellipsis = 52, NullLiteral = 53, BooleanLiteral = 54,
            DecimalLiteral = 55, HexIntegerLiteral = 56, OctalIntegerLiteral = 57, BinaryIntegerLiteral = 58,
            Break = 59, Do = 60, Instanceof = 61, Typeof = 62, Case = 63, Else = 64, New = 65, Var = 66,
            Catch = 67, Finally = 68, Return = 69, Void = 70, Continue = 71, For = 72, Switch = 73, While = 74,
            Debugger = 75, Function = 76, This = 77, With = 78, Default = 79, If = 80, Throw = 81, Delete = 82,
            In = 83, Try = 84, Class = 85, Enum = 86, Extends = 87, Super = 88, Const = 89, Export = 90,
            Import = 91, Let = 92, Implements = 93, Private = 94, Public = 95, Interface = 96, Package = 97,
            Protected = 98, Static = 99, Yield = 100, Identifier = 101, StringLiteral = 102,
            TemplateStringLiteral = 103, WhiteSpaces = 104, MultiLineComment = 105, SingleLineComment = 106,
            UnexpectedCharacter = 107;

    /**
     * Maps reserved words to token types, including null, true and false as literal types;
     * identifier() looks a scanned word up here first.
     */
    private static final Map<String, Integer> KEYWORDS = new HashMap<>();
    /**
     * Consulted only in strict mode, after KEYWORDS finds nothing.
     */
    private static final Map<String, Integer> STRICT_KEYWORDS = new HashMap<>();
    /** Punctuators, longest first so that the longest match wins. */
    private static final String[] PUNCTUATORS = {">>>=", "...", "===", "!==", ">>>", "<<=", ">>=", "=>", "++", "--",
            "<<", ">>", "<=", ">=", "==", "!=", "&&", "||", "*=", "/=", "%=", "+=", "-=", "&=", "^=", "|=", "[", "]",
            "(", ")", "{", "}", ";", ",", "=", "?", ":", ".", "+", "-", "~", "!", "*", "/", "%", "<", ">", "&", "^",
            "|"};
    /**
     * Parallel to PUNCTUATORS by index, so the two arrays must be reordered together; next()
     * returns the entry at the index of the first matching punctuator.
     */
    private static final int[] PUNCTUATOR_TYPES = {RightShiftLogicalAssign, Ellipsis, IdentityEquals,
            IdentityNotEquals, RightShiftLogical, LeftShiftArithmeticAssign, RightShiftArithmeticAssign, Arrow,
            PlusPlus, MinusMinus, LeftShiftArithmetic, RightShiftArithmetic, LessThanEquals, GreaterThanEquals,
            Equals, NotEquals, And, Or, MultiplyAssign, DivideAssign, ModulusAssign, PlusAssign, MinusAssign,
            BitAndAssign, BitXorAssign, BitOrAssign, OpenBracket, CloseBracket, OpenParen, CloseParen, OpenBrace,
            CloseBrace, SemiColon, Comma, Assign, QuestionMark, Colon, Dot, Plus, Minus, BitNot, Not, Multiply,
            Divide, Modulus, LessThan, MoreThan, BitAnd, BitXOr, BitOr};

    static {
        // words and types are parallel arrays: the word at index i gets the type at index i.
        String[] words = {"break", "do", "instanceof", "typeof", "case", "else", "new", "var", "catch", "finally",
                "return", "void", "continue", "for", "switch", "while", "debugger", "function", "this", "with",
                "default", "if", "throw", "delete", "in", "try", "class", "enum", "extends", "super", "const",
                "export", "import", "let"};
        int[] types = {Break, Do, Instanceof, Typeof, Case, Else, New, Var, Catch, Finally, Return, Void, Continue,
                For, Switch, While, Debugger, Function, This, With, Default, If, Throw, Delete, In, Try, Class, Enum,
                Extends, Super, Const, Export, Import, Let};
        for (int i = 0; i < words.length; i++) {
            KEYWORDS.put(words[i], types[i]);
        }
        KEYWORDS.put("null", NullLiteral);
        KEYWORDS.put("true", BooleanLiteral);
        KEYWORDS.put("false", BooleanLiteral);
        String[] strictWords = {"implements", "private", "public", "interface", "package", "protected", "static",
                "yield"};
        int[] strictTypes = {Implements, Private, Public, Interface, Package, Protected, Static, Yield};
        for (int i = 0; i < strictWords.length; i++) {
            STRICT_KEYWORDS.put(strictWords[i], strictTypes[i]);
        }
    }

    private final String text;
    private boolean strict;
    private boolean lowerCase;
    private boolean functionDeclaration;

    // state while lexing
    private String chars;
    private int pos;
    /**
     * line counts from 1 and column from 0; together they give where the next token starts.
     */
    private int line;
    private int column;
    /**
     * Type of the last token on the default channel, or 0 before any; read by isRegexPossible.
     */
    private int lastType;
    private ScriptTokenSource source;
    private Pair<TokenSource, CharStream> sourcePair;

    public ScriptLexer(String text) {
        // A null text is read as empty, so build() emits only the EOF token.
        this.text = text == null ? "" : text;
    }

    /** Sets strict mode. */
    public ScriptLexer configure(boolean strict) {
        this.strict = strict;
        return this;
    }

    /** Sets strict mode. */
    public ScriptLexer setEnabled(boolean strict) {
        return configure(strict);
    }

    /** Reads the text case-insensitively: keywords are recognized whatever their case. */
    public ScriptLexer setLowerCase(boolean lowerCase) {
        this.lowerCase = lowerCase;
        return this;
    }

    /** Reads the text as one function declaration, whose closing semicolon is not part of it. */
    public ScriptLexer withFunctionDeclaration(boolean functionDeclaration) {
        this.functionDeclaration = functionDeclaration;
        return this;
    }

    /** Reads all tokens into a token stream. */
    public TokenStream tokenize() {
        return new TokenStream(build());
    }

    /**
     * Reads all tokens into a token source. Token positions are indexes into the text as a Java
     * string (UTF-16 chars), as the editors use them.
     */
    @SuppressWarnings("deprecation")
    public ScriptTokenSource build() {
        // Tokens refer to this stream over the original text, so their text keeps its case even
        // when scanning reads the lower-cased copy.
        CharStream input = new ANTLRInputStream(text);
        source = new ScriptTokenSource(input);
        sourcePair = new Pair<>(source, input);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            sb.append(lowerCase ? Character.toLowerCase(ch) : ch);
        }
        chars = sb.toString();
        // Resetting the scan state lets build() run again on the same lexer with fresh positions.
        pos = 0;
        line = 1;
        column = 0;
        lastType = 0;
        // -1 matches no token start, so outside function declaration mode no token is hidden as
        // the closing semicolon.
        int lastSemicolon = functionDeclaration ? lastSemicolonIndex() : -1;
        // Every branch of next() consumes at least one char, so the loop ends, and the scanners
        // clamp pos so it never passes chars.length().
        while (pos < chars.length()) {
            int start = pos;
            int type = next();
            int channel = Token.DEFAULT_CHANNEL;
            // White space, line breaks, comments and the closing semicolon go to the hidden
            // channel, which also keeps them from changing lastType in emit().
            if (type == WhiteSpaces || type == LineTerminator || type == MultiLineComment
                    || type == SingleLineComment || start == lastSemicolon) {
                channel = Token.HIDDEN_CHANNEL;
            }
            // stop is inclusive, hence pos - 1: a token read from index 3 that leaves pos at 6
            // spans 3..5.
            emit(type, channel, start, pos - 1);
        }
        // EOF has start pos and stop pos - 1, an empty range just past the text, placed at the
        // final line and column.
        CommonToken eof = new CommonToken(sourcePair, Token.EOF, Token.DEFAULT_CHANNEL, pos, pos - 1);
        eof.setLine(line);
        eof.setCharPositionInLine(column);
        eof.setText("<EOF>");
        source.add(eof);
        return source;
    }

    /** Index of the semicolon that ends the text (only white space may follow it), or -1. */
    private int lastSemicolonIndex() {
        // Walks back over trailing white space: for f() {}; followed by a newline it returns the
        // index of the semicolon, and for f() {} it returns -1.
        int i = chars.length() - 1;
        while (i >= 0 && Character.isWhitespace(chars.charAt(i))) {
            i--;
        }
        return i >= 0 && chars.charAt(i) == ';' ? i : -1;
    }

    private void emit(int type, int channel, int start, int stop) {
        // line and column are set before they are advanced, so they record where the token starts.
        CommonToken token = new CommonToken(sourcePair, type, channel, start, stop);
        token.setLine(line);
        token.setCharPositionInLine(column);
        source.add(token);
        for (int i = start; i <= stop; i++) {
            char ch = chars.charAt(i);
            // A \r counts as a break only when the next char in the token is not \n, so \r\n adds
            // one line; a \r that ends the token counts on its own.
            if (ch == '\n' || (ch == '\r' && (i + 1 > stop || chars.charAt(i + 1) != '\n'))
                    || ch == '\u2028' || ch == '\u2029') {
                line++;
                column = 0;
            } else {
                column++;
            }
        }
        if (channel == Token.DEFAULT_CHANNEL) {
            lastType = type;
        }
    }

    private char peek(int offset) {
        int i = pos + offset;
        // Past the end this returns '\0', so lookahead near the end of the text never throws.
        return i < chars.length() ? chars.charAt(i) : '\0';
    }

    private static boolean isLineTerminator(char ch) {
        return ch == '\n' || ch == '\r' || ch == '\u2028' || ch == '\u2029';
    }

    private static boolean isIdentifierStart(char ch) {
        return ch == '$' || ch == '_' || ch == '\\' || Character.isLetter(ch)
                || Character.getType(ch) == Character.LETTER_NUMBER;
    }

    private static boolean isIdentifierPart(char ch) {
        return isIdentifierStart(ch) || Character.isDigit(ch) || ch == '\u200c' || ch == '\u200d'
                || Character.getType(ch) == Character.NON_SPACING_MARK
                || Character.getType(ch) == Character.COMBINING_SPACING_MARK
                || Character.getType(ch) == Character.CONNECTOR_PUNCTUATION;
    }

    /** A slash starts a regular expression unless it follows an operand. */
    private boolean isRegexPossible() {
        // After an operand a slash divides: in x / 2 lastType is Identifier, giving Divide. After
        // = or return, or at the very start where lastType is 0, the slash starts a regular
        // expression.
        switch (lastType) {
            case Identifier:
            case NullLiteral:
            case BooleanLiteral:
            case This:
            case Super:
            case CloseBracket:
            case CloseParen:
            case OctalIntegerLiteral:
            case DecimalLiteral:
            case HexIntegerLiteral:
            case BinaryIntegerLiteral:
            case StringLiteral:
            case TemplateStringLiteral:
            case RegularExpressionLiteral:
            case PlusPlus:
            case MinusMinus:
                return false;
            default:
                return true;
        }
    }

    /** Reads one token from pos and returns its type. */
    private int next() {
        char ch = peek(0);
        if (isLineTerminator(ch)) {
            // \r\n is read as one LineTerminator token.
            pos += ch == '\r' && peek(1) == '\n' ? 2 : 1;
            return LineTerminator;
        }
        if (Character.isWhitespace(ch) || ch == '\u00a0' || ch == '\ufeff') {
            while (pos < chars.length() && !isLineTerminator(peek(0))
                    && (Character.isWhitespace(peek(0)) || peek(0) == '\u00a0' || peek(0) == '\ufeff')) {
                pos++;
            }
            return WhiteSpaces;
        }
        if (ch == '/' && peek(1) == '*') {
            int end = chars.indexOf("*/", pos + 2);
            if (end < 0) {
                pos = chars.length();
                return UnexpectedCharacter;
            }
            pos = end + 2;
            return MultiLineComment;
        }
        if (ch == '/' && peek(1) == '/') {
            while (pos < chars.length() && !isLineTerminator(peek(0))) {
                pos++;
            }
            return SingleLineComment;
        }
        if (ch == '/' && isRegexPossible()) {
            return regularExpression();
        }
        if (ch == '"' || ch == '\'') {
            return string(ch);
        }
        if (ch == '`') {
            return template();
        }
        // .5 is read as a number, while a dot not followed by a digit falls through to the
        // punctuators.
        if (Character.isDigit(ch) || (ch == '.' && Character.isDigit(peek(1)))) {
            return number();
        }
        if (isIdentifierStart(ch) && (ch != '\\' || peek(1) == 'u')) {
            return identifier();
        }
        // Takes the first match in table order, which is longest first: for >>>= the four-char
        // entry matches before >>> or >.
        for (int i = 0; i < PUNCTUATORS.length; i++) {
            if (chars.startsWith(PUNCTUATORS[i], pos)) {
                pos += PUNCTUATORS[i].length();
                return PUNCTUATOR_TYPES[i];
            }
        }
        pos++;
        return UnexpectedCharacter;
    }

    /**
     * Scans to a slash that is neither escaped nor inside a [...] class, then takes the identifier
     * chars after it as flags, so /[/]x/g is one token. If a line break or the end of text comes
     * first, the slash is re-read as a division.
     */
    private int regularExpression() {
        int start = pos;
        pos++;
        boolean inClass = false;
        while (pos < chars.length()) {
            char ch = peek(0);
            if (isLineTerminator(ch)) {
                break;
            }
            if (ch == '\\') {
                // Skips the escaped char; at the end of the text this can step past the end, which
                // stops the loop and leads to the fallback.
                pos += 2;
                continue;
            }
            if (ch == '[') {
                inClass = true;
            } else if (ch == ']') {
                inClass = false;
            } else if (ch == '/' && !inClass) {
                pos++;
                while (pos < chars.length() && isIdentifierPart(peek(0))) {
                    pos++;
                }
                return RegularExpressionLiteral;
            }
            pos++;
        }
        // no closing slash on this line: the slash alone is a division operator
        pos = start;
        // Without a closing slash, /= still forms one DivideAssign token; otherwise only the slash
        // is taken.
        if (peek(1) == '=') {
            pos += 2;
            return DivideAssign;
        }
        pos++;
        return Divide;
    }

    /**
     * Reads from the opening quote to the matching quote. A line break before that ends the token
     * as UnexpectedCharacter without the break, so "ab followed by a newline gives a three-char
     * token.
     */
    private int string(char quote) {
        pos++;
        while (pos < chars.length()) {
            char ch = peek(0);
            if (ch == quote) {
                pos++;
                return StringLiteral;
            }
            if (ch == '\\') {
                // an escape, or a line continuation (\ followed by a line break)
                pos += peek(1) == '\r' && peek(2) == '\n' ? 3 : 2;
                continue;
            }
            if (isLineTerminator(ch)) {
                break;
            }
            pos++;
        }
        // An escape at the very end can push pos one past the text; clamping keeps the token
        // inside it.
        pos = Math.min(pos, chars.length());
        return UnexpectedCharacter;
    }

    /**
     * Line breaks are allowed inside a template. depth counts open ${ substitutions so that a
     * backtick inside one does not end the template; only ${ raises depth, and any } lowers it
     * while it is above 0. For a${b}c between backticks, depth goes to 1 at ${ and back to 0 at },
     * and the last backtick ends the token.
     */
    private int template() {
        pos++;
        int depth = 0;
        while (pos < chars.length()) {
            char ch = peek(0);
            if (ch == '\\') {
                pos += 2;
                continue;
            }
            if (depth == 0 && ch == '`') {
                pos++;
                return TemplateStringLiteral;
            }
            if (ch == '$' && peek(1) == '{') {
                depth++;
                // Together with the pos++ below, this steps over both $ and {.
                pos++;
            } else if (ch == '}' && depth > 0) {
                depth--;
            }
            pos++;
        }
        pos = Math.min(pos, chars.length());
        return UnexpectedCharacter;
    }

    /**
     * Picks the type from the prefix: 0x, 0o or 0b, in either case, give hex, octal or binary; a 0
     * followed by a digit gives legacy octal; anything else is decimal.
     */
    private int number() {
        char ch = peek(0);
        char kind = Character.toLowerCase(peek(1));
        if (ch == '0' && (kind == 'x' || kind == 'o' || kind == 'b')) {
            pos += 2;
            // The digit loop accepts hex digits and _ for all three prefixes, and the prefix
            // letter alone sets the type, so 0x1F reads four chars.
            while (pos < chars.length() && (Character.digit(peek(0), 16) >= 0 || peek(0) == '_')) {
                pos++;
            }
            return kind == 'x' ? HexIntegerLiteral : kind == 'o' ? OctalIntegerLiteral : BinaryIntegerLiteral;
        }
        if (ch == '0' && Character.isDigit(peek(1))) {
            // legacy octal
            while (pos < chars.length() && Character.isDigit(peek(0))) {
                pos++;
            }
            return OctalIntegerLiteral;
        }
        // Worked case 1_000.5e-3: digits and _ run up to the dot, then the fraction 5, then e-3
        // because the sign is followed by a digit. In 1e the e is left for the next token because
        // no digit follows it.
        while (pos < chars.length() && (Character.isDigit(peek(0)) || peek(0) == '_')) {
            pos++;
        }
        if (peek(0) == '.') {
            pos++;
            while (pos < chars.length() && Character.isDigit(peek(0))) {
                pos++;
            }
        }
        if ((peek(0) == 'e' || peek(0) == 'E')
                && (Character.isDigit(peek(1)) || ((peek(1) == '+' || peek(1) == '-') && Character.isDigit(peek(2))))) {
            pos += 2;
            while (pos < chars.length() && Character.isDigit(peek(0))) {
                pos++;
            }
        }
        if (peek(0) == 'n') {
            // BigInt suffix
            pos++;
        }
        // Every other form ends here as DecimalLiteral, with or without the n suffix.
        return DecimalLiteral;
    }

    private int identifier() {
        int start = pos;
        while (pos < chars.length() && isIdentifierPart(peek(0))) {
            // A backslash not followed by u ends the name.
            if (peek(0) == '\\' && peek(1) != 'u') {
                break;
            }
            if (peek(0) == '\\') {
                // unicode escape \\uXXXX or \\u{...}
                pos += 2;
                if (peek(0) == '{') {
                    while (pos < chars.length() && peek(0) != '}') {
                        pos++;
                    }
                    // Steps over the closing brace; if there is none, the loop above has run to
                    // the end and the clamp below pulls pos back.
                    pos++;
                } else {
                    pos += 4;
                }
                pos = Math.min(pos, chars.length());
                continue;
            }
            pos++;
        }
        String word = chars.substring(start, pos);
        Integer type = KEYWORDS.get(word);
        // Strict-mode words are keywords only when strict is set; otherwise words such as yield or
        // static come out as Identifier.
        if (type == null && strict) {
            type = STRICT_KEYWORDS.get(word);
        }
        return type != null ? type : Identifier;
    }
}

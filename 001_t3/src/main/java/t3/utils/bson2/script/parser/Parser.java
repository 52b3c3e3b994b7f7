package t3.utils.bson2.script.parser;

/**
 * Parses shell JavaScript: give it the script text or its tokens, then call {@link #parse()}.
 */
public class Parser {

    private final TokenStream tokens;

    public Parser(String script) {
        // The lexer runs with its defaults: no strict mode, case kept, no function declaration
        // mode.
        this(new ScriptLexer(script).tokenize());
    }

    public Parser(TokenStream tokens) {
        this.tokens = tokens;
    }

    /**
     * The parser over the tokens; the whole script is read by {@link ScriptParseResult#getTree()}, a
     * single expression by {@link ScriptParseResult#argument()}.
     */
    public ScriptParseResult parse() {
        // Each call makes a new result over the same tokens.
        return new ScriptParseResult(tokens);
    }
}

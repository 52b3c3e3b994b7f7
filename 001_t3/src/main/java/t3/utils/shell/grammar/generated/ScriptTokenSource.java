package t3.utils.shell.grammar.generated;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenFactory;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenFactory;
import org.antlr.v4.runtime.TokenSource;

/**
 * The tokens of one script, as read by the script lexer, handed out in order. After the last one
 * the end-of-input token is repeated.
 */
public class ScriptTokenSource implements TokenSource {

    private final CharStream input;
    private final List<Token> tokens = new ArrayList<>();
    private int index;
    /**
     * Tokens arrive ready-made through add, so this factory is only stored and handed out.
     */
    private TokenFactory<?> factory = CommonTokenFactory.DEFAULT;

    public ScriptTokenSource(CharStream input) {
        this.input = input;
    }

    /** Appends a token; the lexer adds them in text order, the end-of-input token last. */
    public void add(Token token) {
        tokens.add(token);
    }

    @Override
    public Token nextToken() {
        // Past the end, the last token (end of input) is returned again. At least one token must
        // be added first, or the index is -1 and get throws.
        Token token = tokens.get(Math.min(index, tokens.size() - 1));
        index++;
        return token;
    }

    @Override
    public int getLine() {
        // This is the position of the token nextToken returns next; once the list is used up it is
        // 0, and -1 for the column.
        return index < tokens.size() ? tokens.get(index).getLine() : 0;
    }

    @Override
    public int getCharPositionInLine() {
        return index < tokens.size() ? tokens.get(index).getCharPositionInLine() : -1;
    }

    @Override
    public CharStream getInputStream() {
        return input;
    }

    @Override
    public String getSourceName() {
        return input.getSourceName();
    }

    @Override
    public void setTokenFactory(TokenFactory<?> factory) {
        this.factory = factory;
    }

    @Override
    public TokenFactory<?> getTokenFactory() {
        return factory;
    }
}

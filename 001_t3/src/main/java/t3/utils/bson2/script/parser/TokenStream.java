package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenSource;

/**
 * The tokens of a script for the parser; hidden tokens (white space, comments) are skipped.
 */
public class TokenStream extends CommonTokenStream {

    /**
     * Only tokens on the default channel reach the parser. The lexer decides which tokens are
     * hidden.
     */
    public TokenStream(TokenSource source) {
        super(source);
    }
}

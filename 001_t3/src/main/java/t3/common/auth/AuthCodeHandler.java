package t3.common.auth;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Hands a login code the user pasted to the sign-in flow that is under way. The sign-in flow
 * registers itself with setCodeHandler; a code entered before that fails.
 */
public class AuthCodeHandler {

    /**
     * Volatile, so a handler set on one thread is seen by a code entered on another.
     */
    private volatile Consumer<CodeRequest> codeHandler;

    public void setCodeHandler(Consumer<CodeRequest> codeHandler) {
        this.codeHandler = codeHandler;
    }

    /**
     * Passes the code on; the returned future completes once the code has been exchanged, or
     * exceptionally if that failed.
     */
    public CompletableFuture<Object> requestCode(String code) {
        final CodeRequest request = new CodeRequest(code);
        // Read once so the null check and the call use the same handler, even if it is replaced in
        // between.
        final Consumer<CodeRequest> handler = codeHandler;
        if (handler == null) {
            // The caller gets an already failed future instead of an exception.
            request.completeExceptionally(new IllegalStateException("No sign-in is in progress"));
        } else {
            handler.accept(request);
        }
        return request;
    }

    /**
     * A pasted login code; it completes once the code has been handled.
     */
    public static class CodeRequest extends CompletableFuture<Object> {
        private final String code;

        CodeRequest(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}

package t3.utils.mongo.schema;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * TypeScript completion entry kinds.
 */
public final class CompletionKinds {

    /** The kinds inserted as a call, name(...). */
    public static final Set<String> callableKinds = ImmutableSet.of("function", "local function", "method");

    /**
     * Holds constants only and is never instantiated.
     */
    private CompletionKinds() {
    }
}

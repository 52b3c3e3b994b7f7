/*
 * Maps each explain verbosity to the name it has in explain output, and looks a constant up by
 * that name.
 */
package app.utils.queryplan;

public enum ExplainRequest {
    QUERY_PLANNER("queryPlanner"),
    EXECUTION_STATS("executionStats"),
    ALL_PLANS_EXECUTION("allPlansExecution");

    private final String name;

    ExplainRequest(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Compares names exactly and case-sensitively. A null or unknown name falls back to
     * ALL_PLANS_EXECUTION, so callers never get null.
     */
    public static ExplainRequest fromName(final String name) {
        for (final ExplainRequest request : ExplainRequest.values()) {
            if (request.getName().equals(name)) {
                return request;
            }
        }
        return ALL_PLANS_EXECUTION;
    }
}

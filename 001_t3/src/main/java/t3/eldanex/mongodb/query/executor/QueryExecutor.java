package t3.eldanex.mongodb.query.executor;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.aggregation.Stage;
import t3.eldanex.mongodb.completion.CompletionProposalProvider;
import t3.utils.DataContext;
import t3.utils.mongo.schema.DatabaseCompletionSource;
import t3.utils.mongo.schema.PipelineFieldCompletions;

/**
 * Completion for one stage of an aggregation pipeline: field names are sampled from the target
 * database and collection and from the stages before the edited one.
 */
public class QueryExecutor {

    private CompletionProposalProvider provider;

    /**
     * The stage supplier gives the index of the edited stage and the whole pipeline, so fields
     * from earlier stages can be proposed.
     */
    public QueryExecutor(DataContext target, Supplier<String> database, Supplier<String> collection,
            Supplier<Pair<Integer, List<Stage>>> stageIndexAndStages) {
        provider = new CompletionProposalProvider(sourceFor(target),
                new PipelineFieldCompletions(stageIndexAndStages, database, collection));
    }

    private static DatabaseCompletionSource sourceFor(DataContext target) {
        return new DatabaseCompletionSource(target.getConnection(), target.getDatabaseName());
    }

    /** Samples from another connection or database from now on. */
    public void setTarget(DataContext target) {
        // After dispose the provider is null and a new target is ignored.
        if (provider != null) {
            provider.setContext(sourceFor(target));
        }
    }

    /** The provider, or null once disposed. */
    public CompletionProposalProvider getProvider() {
        return provider;
    }

    /**
     * A second call does nothing. getProvider returns null from then on, which QueryGate checks.
     */
    public void dispose() {
        if (provider != null) {
            provider.dispose();
            provider = null;
        }
    }
}

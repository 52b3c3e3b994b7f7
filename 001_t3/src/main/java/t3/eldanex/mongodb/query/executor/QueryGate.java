package t3.eldanex.mongodb.query.executor;

import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

import t3.eldanex.mongodb.query.assist.ShellCompletionProcessor;

/**
 * Content assist of a stage editor: the executor's proposals for the whole editor text, offered
 * only while the condition holds and the executor is not disposed.
 */
public class QueryGate extends ShellCompletionProcessor {

    private final QueryExecutor executor;
    private final BooleanSupplier condition;

    public QueryGate(QueryExecutor executor, BooleanSupplier condition) {
        // The region always starts at 0, so the whole editor text is the query. The condition also
        // switches dot auto activation.
        super(executor.getProvider(), condition::getAsBoolean, () -> 0);
        this.executor = executor;
        this.condition = condition;
    }

    private boolean isOpen() {
        // The superclass keeps the provider it got at construction. The executor is asked again
        // here so that a disposal is noticed.
        return executor.getProvider() != null && condition.getAsBoolean();
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        return isOpen() ? super.computeCompletionProposals(viewer, offset) : new ICompletionProposal[0];
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return isOpen() ? super.computeContextInformation(viewer, offset) : new IContextInformation[0];
    }
}

package t3.eldanex.mongodb.query.assist;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import t3.eldanex.mongodb.completion.CompletionProposalProvider;

/**
 * Content assist for the shell editor: the proposals for the query around the caret come from the
 * provider. The query starts at the offset of the current region; with no provider (a suspended
 * editor) nothing is proposed.
 */
public class ShellCompletionProcessor implements IContentAssistProcessor {
    private static final char[] AUTO_ACTIVATION_CHARACTERS = {'.'};

    private final CompletionProposalProvider provider;
    /**
     * Both suppliers are read on every request, so changes to the setting or to the region take
     * effect without a new processor.
     */
    private final Supplier autoSuggest;
    private final Supplier regionOffset;

    public ShellCompletionProcessor(CompletionProposalProvider provider, Supplier autoSuggest, Supplier regionOffset) {
        this.provider = provider;
        this.autoSuggest = autoSuggest;
        this.regionOffset = regionOffset;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // With no provider, the result is an empty array, never null.
        if (provider == null) {
            return new ICompletionProposal[0];
        }
        // Passes the whole document, the start of the current region and the caret offset.
        // regionOffset must supply an Integer.
        return provider.getCompletionProposals(viewer.getDocument().get(), (Integer) regionOffset.get(), offset);
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        if (provider == null) {
            return new IContextInformation[0];
        }
        return provider.getContextInformation(viewer.getDocument().get(), (Integer) regionOffset.get(), offset);
    }

    /**
     * Typing a dot opens the proposals, unless auto suggestion is turned off.
     */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // Only a Boolean true turns this on; null or false turns dot activation off.
        return Boolean.TRUE.equals(autoSuggest.get()) ? AUTO_ACTIVATION_CHARACTERS : new char[0];
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return new char[0];
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}

/*
 * Wraps a JFace completion proposal so that it also carries a category and a score for ordering,
 * plus a styled label for the popup. Applying, selection, image, context and additional info all
 * go to the wrapped proposal. The styled label is stored separately and may differ from the plain
 * display string.
 */
package t3.eldanex.mongodb.completion;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

class CompletionProposalEntry implements ICompletionProposal, ICompletionProposalExtension4, ICompletionProposalExtension6 {

    /**
     * Lower values sort first in the provider's comparator, and score only breaks ties within one
     * category.
     */
    private final int category;
    private final int score;
    private StyledString styledDisplayString;
    private final CompletionProposal proposal;

    CompletionProposalEntry(
            StyledString styledDisplayString,
            int category,
            int score,
            CompletionProposal proposal)  {
        this.category = category;
        this.score = score;
        this.proposal = proposal;
        this.styledDisplayString = styledDisplayString;
    }



    public int getCategory() {
        return category;
    }

    public int getScore() {
        return score;
    }

    @Override
    public void apply(IDocument document) {
        proposal.apply(document);
    }

    @Override
    public Point getSelection(IDocument document) {
        return proposal.getSelection(document);
    }

    @Override
    public String getAdditionalProposalInfo() {
        return proposal.getAdditionalProposalInfo();
    }

    @Override
    public String getDisplayString() {
        // This plain text comes from the wrapped proposal, not from the styled label, and the
        // provider's comparator uses it as the last tie-breaker.
        return proposal.getDisplayString();
    }

    @Override
    public Image getImage() {
        return proposal.getImage();
    }

    @Override
    public IContextInformation getContextInformation() {
        return proposal.getContextInformation();
    }

    /**
     * Always true, so the content assistant may insert this proposal without opening the popup
     * when auto insertion is enabled and it is the only proposal.
     */
    @Override
    public boolean isAutoInsertable() {
        return true;
    }

    /**
     * Returns the label built by the provider, with matched characters highlighted, which the
     * popup shows instead of the plain display string.
     */
    @Override
    public StyledString getStyledDisplayString() {
        return styledDisplayString;
    }
}

package t3.utils.m.console;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Keeps the help of the completion proposal selected in the editor's content assist as the
 * editor's pending message, so F1 shows it.
 */
class ContextHelper implements ICompletionListener {
	private ConsoleModel console;
	private ContentAssistantFacade facade;

	/**
	 * The listener is removed from the old facade first, so it is never registered twice.
	 */
	void install(ConsoleModel console) {
		uninstall();
		this.console = console;
		this.facade = console.getViewer().getContentAssistantFacade();

		// A viewer without content assist has no facade, and no help is then kept.
		if (facade != null) {
			facade.addCompletionListener(this);
		}
	}

	void uninstall() {
		if (facade != null) {
			facade.removeCompletionListener(this);
		}

		// console stays set, so refresh can install again later.
		facade = null;
	}

	/** Follows a new content assistant after the editor was configured again. */
	void refresh() {
		if (console != null) {
			install(console);
		}
	}

	@Override
	public void assistSessionStarted(ContentAssistEvent event) {
	}

	@Override
	public void assistSessionEnded(ContentAssistEvent event) {
	}

	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
		// When no proposal is selected, the pending message is cleared.
		console.setPendingMessage(proposal == null ? null : proposal.getAdditionalProposalInfo());
	}
}

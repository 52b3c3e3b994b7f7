/*
 * Raises the shell panel's ignoreKeys flag for as long as a content-assist session is open,
 * setting it when the session starts and clearing it when the session ends.
 */
package t3.eldanex.shell;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

class AssistSessionTracker implements ICompletionListener {
    final ShellEditorPanel owner;

    AssistSessionTracker(ShellEditorPanel owner) {
        this.owner = owner;
    }

    public void assistSessionStarted(ContentAssistEvent event) {
        this.owner.ignoreKeys = true;
    }

    public void assistSessionEnded(ContentAssistEvent event) {
        this.owner.ignoreKeys = false;
    }

    /**
     * Proposal selection changes leave the flag alone.
     */
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
    }
}

/*
 * Wraps the shell completion processor so that neither completion nor context-information popups
 * auto-activate while the panel's context is busy or its editor widget is read-only; in those
 * cases an empty trigger array is returned.
 */
package t3.eldanex.shell;

import java.util.function.Supplier;

import t3.eldanex.mongodb.completion.CompletionProposalProvider;
import t3.eldanex.mongodb.query.assist.ShellCompletionProcessor;

class GuardedCompletionProcessor extends ShellCompletionProcessor {
    final ShellEditorPanel owner;

    GuardedCompletionProcessor(ShellEditorPanel owner, CompletionProposalProvider engine, Supplier firstSupplier, Supplier secondSupplier) {
        super(engine, firstSupplier, secondSupplier);
        this.owner = owner;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // Checked on each call, so auto-activation returns as soon as the context is idle and the
        // widget editable again.
        return !this.owner.getContext().isBusy() && this.owner.editor.getViewer().getTextWidget().getEditable() ? super.getCompletionProposalAutoActivationCharacters() : new char[0];
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return !this.owner.getContext().isBusy() && this.owner.editor.getViewer().getTextWidget().getEditable() ? super.getContextInformationAutoActivationCharacters() : new char[0];
    }
}

/*
 * Builds the syntax-coloring pipeline for C-like source. Each partition type named by
 * ClikePartitionScanner is mapped to a DefaultDamagerRepairer whose scanner colors regions of that
 * type. Comment and string partitions use a ClikeAttributeScanner that has no rules and returns
 * only its default token, so each such region is painted in one flat color. Ordinary code goes to
 * ClikeCodeScanner, and the remaining setup is left to BaseSourceConfiguration through the
 * constructor.
 */
package t3.utils.m.c;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.editor.BaseSourceConfiguration;
import t3.utils.m.console.ConsoleModel;

/**
 * The configuration for the partition scanner and rule-based scanner for any C-like language.
 */
public class ClikeConfiguration extends BaseSourceConfiguration {

    /**
     * Passes all three arguments through unchanged to BaseSourceConfiguration.
     */
    public ClikeConfiguration(IContentAssistProcessor processor, ConsoleModel source, int partitionId) {
        super(processor, source, partitionId);
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        // One reconciler holds a damager and repairer per content type, and a content type with
        // none registered is not recolored.
        final PresentationReconciler reconciler = new PresentationReconciler();

        final ClikeAttributeScanner singlelineCommentScanner =
                new ClikeAttributeScanner(this,
                        new TextAttribute(Theme.a("editor.comment",
                                Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
        // DefaultDamagerRepairer implements both roles, so the same instance is registered as
        // damager and repairer for the partition.
        final DefaultDamagerRepairer singlelineCommentRepairer = new DefaultDamagerRepairer(singlelineCommentScanner);
        reconciler.setDamager(singlelineCommentRepairer, ClikePartitionScanner.SINGLELINE_COMMENT);
        reconciler.setRepairer(singlelineCommentRepairer, ClikePartitionScanner.SINGLELINE_COMMENT);

        final ClikeAttributeScanner multilineCommentScanner =
                new ClikeAttributeScanner(this,
                        new TextAttribute(Theme.a("editor.comment",
                                Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
        final DefaultDamagerRepairer multilineReconciler = new DefaultDamagerRepairer(multilineCommentScanner);
        // These keys must equal the token data strings the partition scanner emits, or the
        // matching partitions get no coloring.
        reconciler.setDamager(multilineReconciler, ClikePartitionScanner.MULTILINE_COMMENT);
        reconciler.setRepairer(multilineReconciler, ClikePartitionScanner.MULTILINE_COMMENT);

        final ClikeAttributeScanner stringScanner =
                new ClikeAttributeScanner(this,
                        new TextAttribute(Theme.a("editor.string",
                                Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW))));
        final DefaultDamagerRepairer stringReconciler = new DefaultDamagerRepairer(stringScanner);
        reconciler.setDamager(stringReconciler, ClikePartitionScanner.STRING_CLOSED);
        reconciler.setRepairer(stringReconciler, ClikePartitionScanner.STRING_CLOSED);

        // Code outside comments and strings falls into the default content type, which needs a
        // full token scanner rather than a single-color one.
        final ClikeCodeScanner defaultScanner = new ClikeCodeScanner();
        final DefaultDamagerRepairer defaultReconciler = new DefaultDamagerRepairer(defaultScanner);
        reconciler.setDamager(defaultReconciler, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(defaultReconciler, IDocument.DEFAULT_CONTENT_TYPE);

        return reconciler;
    }
}

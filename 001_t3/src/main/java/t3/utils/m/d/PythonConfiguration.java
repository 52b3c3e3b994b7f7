/*
 * Builds the syntax-coloring pipeline for Python source. Each content type named by
 * PythonPartitionScanner is mapped to a DefaultDamagerRepairer whose scanner recolors regions of
 * that type after edits. Comment and string partitions get a PythonAttributeScanner that has no
 * rules and returns only its default token, so the whole region shares one color. Ordinary code
 * goes to PythonCodeScanner.
 */
package t3.utils.m.d;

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
 * The configuration for the partition scanner and rule-based scanner for the Python language.
 */
public class PythonConfiguration extends BaseSourceConfiguration {

    /**
     * The processor, model and partition id are handed to BaseSourceConfiguration unchanged.
     */
    public PythonConfiguration(IContentAssistProcessor processor, ConsoleModel source, int partitionId) {
        super(processor, source, partitionId);
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        // A new reconciler is built on each call, and it holds one damager and repairer pair per
        // content type.
        final PresentationReconciler reconciler = new PresentationReconciler();

        final PythonAttributeScanner singlelineCommentScanner =
                new PythonAttributeScanner(this,
                        new TextAttribute(Theme.a("editor.comment",
                                Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
        // The same DefaultDamagerRepairer fills both roles, because it decides which region an
        // edit damaged and also how to repaint it.
        final DefaultDamagerRepairer singlelineCommentRepairer = new DefaultDamagerRepairer(singlelineCommentScanner);
        reconciler.setDamager(singlelineCommentRepairer, PythonPartitionScanner.SINGLELINE_COMMENT);
        reconciler.setRepairer(singlelineCommentRepairer, PythonPartitionScanner.SINGLELINE_COMMENT);

        final PythonAttributeScanner multilineCommentScanner =
                new PythonAttributeScanner(this,
                        new TextAttribute(Theme.a("editor.comment",
                                Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
        final DefaultDamagerRepairer multilineReconciler = new DefaultDamagerRepairer(multilineCommentScanner);
        reconciler.setDamager(multilineReconciler, PythonPartitionScanner.MULTILINE_COMMENT);
        reconciler.setRepairer(multilineReconciler, PythonPartitionScanner.MULTILINE_COMMENT);

        // Both quote styles arrive here as the single STRING_CLOSED partition type.
        final PythonAttributeScanner stringScanner =
                new PythonAttributeScanner(this,
                        new TextAttribute(Theme.a("editor.string",
                                Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW))));
        final DefaultDamagerRepairer stringReconciler = new DefaultDamagerRepairer(stringScanner);
        reconciler.setDamager(stringReconciler, PythonPartitionScanner.STRING_CLOSED);
        reconciler.setRepairer(stringReconciler, PythonPartitionScanner.STRING_CLOSED);

        // Text outside the comment and string partitions is the default content type, and it needs
        // the full rule set for strings, numbers, keywords and delimiters.
        final PythonCodeScanner defaultScanner = new PythonCodeScanner();
        final DefaultDamagerRepairer defaultReconciler = new DefaultDamagerRepairer(defaultScanner);
        reconciler.setDamager(defaultReconciler, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(defaultReconciler, IDocument.DEFAULT_CONTENT_TYPE);

        return reconciler;
    }
}

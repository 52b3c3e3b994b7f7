/*
 * Configures the console editor's source viewer: it declares the partition types produced by
 * CodePartitionScanner, gives each one a damager/repairer for coloring, and supplies bracket-aware
 * double-click selection, auto-indent, a brace-based formatter and space-only indent prefixes. The
 * types returned by getConfiguredContentTypes must match those registered in
 * getPresentationReconciler, or a partition type gets no coloring. The tab width comes from
 * getTabWidth in the base class and feeds the indent strategy, the formatter and the indent
 * prefixes alike.
 */
package t3.utils.m.console;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.editor.BaseSourceConfiguration;

/**
 * Configuration of the syntax source viewer according to model.
 * 
 */
public class EditorSourceConfiguration extends BaseSourceConfiguration {

	public EditorSourceConfiguration() {
		// No processor or model, and a tab width of 4.
		this(null, null, 4);
	}

	public EditorSourceConfiguration(IContentAssistProcessor processor, ConsoleModel model,
			int defaultTabWidth) {
		super(processor, model, defaultTabWidth);
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {

		// The default type goes first, followed by the scanner's three types, for four entries in
		// all.
		String sa[] = new String[CodePartitionScanner.CONTENT_TYPES.length + 1];
		sa[0] = IDocument.DEFAULT_CONTENT_TYPE;
		for (int i = 1; i <= CodePartitionScanner.CONTENT_TYPES.length; i++) {
			sa[i] = CodePartitionScanner.CONTENT_TYPES[i - 1];
		}
		return sa;
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer,
			String contentType) {
		// A fresh instance on each call for every content type, since the strategy keeps caret
		// state in fields.
		return new BracketDoubleClickStrategy();
	}

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		int tw = getTabWidth(sourceViewer);
		AutoIndentStrategy strategy = new AutoIndentStrategy(tw);
		return new IAutoEditStrategy[] { strategy };
	}

	@Override
	public IContentFormatter getContentFormatter(ISourceViewer viewer) {
		int tw = getTabWidth(viewer);
		ContentFormatter contentFormatter = new ContentFormatter();
		// Registered for the default content type only.
		contentFormatter.setFormattingStrategy(new IndentFormattingStrategy(tw),
				IDocument.DEFAULT_CONTENT_TYPE);
		return contentFormatter;
	}

	@Override
	public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
		int tw = getTabWidth(sourceViewer);
		return getIndentPrefixesForTab(tw);
	}

	@Override
	protected String[] getIndentPrefixesForTab(int tw) {
		// Indentation is spaces only: a width of 4 gives a single prefix of four spaces and no tab
		// prefix.
		return new String[] { StringUtils.repeat(' ', tw) };
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler presentationreconciler = new PresentationReconciler();
		{
			// A TextAttributeScanner has no rules, so the whole partition is painted with this one
			// attribute, from the "editor.comment" theme entry with a dark green system color
			// passed alongside.
			TextAttributeScanner scanner = new TextAttributeScanner(this, new TextAttribute(
					Theme.getColor("editor.comment", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			presentationreconciler.setDamager(dr, CodePartitionScanner.SINGLELINE_COMMENT_TYPE);
			presentationreconciler.setRepairer(dr, CodePartitionScanner.SINGLELINE_COMMENT_TYPE);
		}
		{
			TextAttributeScanner scanner = new TextAttributeScanner(this, new TextAttribute(
					Theme.getColor("editor.comment", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			presentationreconciler.setDamager(dr, CodePartitionScanner.MULTILINE_COMMENT_TYPE);
			presentationreconciler.setRepairer(dr, CodePartitionScanner.MULTILINE_COMMENT_TYPE);
		}
		{
			// Strings are painted with one attribute in the same way.
			TextAttributeScanner scanner = new TextAttributeScanner(this, new TextAttribute(
					Theme.getColor("editor.string", Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW))));
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			presentationreconciler.setDamager(dr, CodePartitionScanner.STRING_CLOSED_TYPE);
			presentationreconciler.setRepairer(dr, CodePartitionScanner.STRING_CLOSED_TYPE);
		}

		{
			// Code outside comments and strings is tokenized by JavaScriptScanner for keywords,
			// separators, numbers and inline strings.
			JavaScriptScanner scanner = new JavaScriptScanner();
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			presentationreconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
			presentationreconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		}
		return presentationreconciler;
	}
}

/*
 * Viewer configuration for the console that lists the partition types produced by
 * ConsolePartitionScanner and gives each type its own damager and repairer. Prompt, remark,
 * output, comment and string partitions get flat or bracket-only styling. The default partition,
 * which holds script text outside strings and comments, gets full highlighting from ScriptScanner.
 * Every content type gets the same auto-indent strategy built from the viewer's tab width, and no
 * formatter is offered.
 */
package t3.utils.m.console;

import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * A configuration for an {@link org.eclipse.jface.text.source.SourceViewer}.
 */
public class ScriptConfiguration extends EditorSourceConfiguration {

  /**
   * No content-assist processor, no console model, and a tab width of 4.
   */
  public ScriptConfiguration() {
    this(null, null, 4);
  }

  public ScriptConfiguration(IContentAssistProcessor processor, ConsoleModel console, int tabwidth) {
    super(processor, console, tabwidth);
  }

  @Override
  public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
    // The default type goes first and the scanner's types follow in their declared order, so a
    // type added there shows up here with no change.
    String[] ct = new String[ConsolePartitionScanner.contentTypes.length + 1];
    ct[0] = IDocument.DEFAULT_CONTENT_TYPE;
    System.arraycopy(ConsolePartitionScanner.contentTypes, 0, ct, 1, ConsolePartitionScanner.contentTypes.length);
    return ct;
  }

  @Override
  public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
    return null;
  }

  @Override
  public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
    // A new strategy is built on each call, using the tab width the viewer reports.
    int tabSize = getTabWidth(sourceViewer);

    AutoIndentStrategy strat = new AutoIndentStrategy(tabSize);

    return new IAutoEditStrategy[] { strat };
  }

  @Override
  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
    PresentationReconciler reconciler = new PresentationReconciler();

    {
      // Output partitions are scanned only for brackets, which take the default token's style.
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new BracketScanner());
      reconciler.setDamager(dr, "__shell_output");
      reconciler.setRepairer(dr, "__shell_output");
    }

    {
      RuleBasedScanner scan = new RuleBasedScanner();
      // The whole prompt partition becomes one token, drawn bold with no colour change.
      scan.setDefaultReturnToken(TokenFactory.createToken(null, null, SWT.BOLD));
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scan);
      reconciler.setDamager(dr, "__shell_prompt");
      reconciler.setRepairer(dr, "__shell_prompt");
    }

    {
      RuleBasedScanner scan = new RuleBasedScanner();
      scan.setDefaultReturnToken(TokenFactory.commentToken());
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scan);
      reconciler.setDamager(dr, "__shell_remark");
      reconciler.setRepairer(dr, "__shell_remark");
    }


    {
      // Uses the theme's comment colour with system dark green as the fallback; both comment types
      // share it.
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ColoredTokenScanner(new TextAttribute(Theme.getColor("editor.comment",  Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN)))));
      reconciler.setDamager(dr, "__singleline_comment");
      reconciler.setRepairer(dr, "__singleline_comment");
    }

    {
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ColoredTokenScanner(new TextAttribute(Theme.getColor("editor.comment",Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN)))));
      reconciler.setDamager(dr, "__multiline_comment");
      reconciler.setRepairer(dr, "__multiline_comment");
    }

    {
      // Closed strings and strings left open to the line end share this partition and take the
      // theme's string colour, or dark yellow.
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ColoredTokenScanner(new TextAttribute(Theme.getColor("editor.string", Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW)))));
      reconciler.setDamager(dr, "__string_closed");
      reconciler.setRepairer(dr, "__string_closed");
    }

    {
      // Script text outside strings and comments is scanned token by token for keywords, numbers
      // and punctuation.
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ScriptScanner());
      reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
      reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
    }

    return reconciler;
  }

}

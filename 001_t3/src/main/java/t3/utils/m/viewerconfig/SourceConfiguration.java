/*
 * Viewer configuration that colours partitions. Single-line comments, multi-line comments and
 * closed strings each get one flat theme colour through a ReconcilerScanner, and the default
 * partition is scanned by DefaultContentScanner. Unlike the console configuration, it registers no
 * prompt, remark or output types, so such partitions get no damager or repairer here.
 */
package t3.utils.m.viewerconfig;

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

public class SourceConfiguration extends BaseSourceConfiguration {

  public SourceConfiguration(IContentAssistProcessor processor, ConsoleModel console,  int tabwidth) {
    super(processor, console, tabwidth);
  }

  @Override
  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
    PresentationReconciler reconciler = new PresentationReconciler();

    {
      // The comment colour comes from the theme key editor.comment, with system dark green as the
      // fallback.
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ReconcilerScanner(this, new TextAttribute(Theme.getColor("editor.comment",  Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN)))));
      reconciler.setDamager(dr, "__singleline_comment");
      reconciler.setRepairer(dr, "__singleline_comment");
    }

    {
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ReconcilerScanner(this, new TextAttribute(Theme.getColor("editor.comment",Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN)))));
      reconciler.setDamager(dr, "__multiline_comment");
      reconciler.setRepairer(dr, "__multiline_comment");
    }

    {
      // Strings use the theme key editor.string, or dark yellow when the theme has no value for
      // it.
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ReconcilerScanner(this, new TextAttribute(Theme.getColor("editor.string", Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW)))));
      reconciler.setDamager(dr, "__string_closed");
      reconciler.setRepairer(dr, "__string_closed");
    }

    {
      // Each type gets its own instance, which serves as both damager and repairer for that type.
      DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new DefaultContentScanner());
      reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
      reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
    }

    return reconciler;
  }

}

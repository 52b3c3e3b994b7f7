/*
 * Line number column that colours the numbers of the caret line and of lines covered by error
 * annotations. Each redraw first rebuilds the set of error lines from the parent ruler's
 * annotation model and document, then paints. paintLine reads that set together with three colours
 * that callers set; a colour left null keeps the default.
 */
package t3.utils.m.console;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class ErrorLineRuler extends LineNumberRulerColumn {
  private int currentLine = 0;
  private Set errorLines = Collections.emptySet();

  private Color currentLineColor = null;
  private Color errorColor = null;
  private Color currentErrorColor;

  /**
   * An unchanged line returns early, so repeated caret updates on one line cause no repaint.
   */
  public void setCurrentLine(int line) {
    if (line == currentLine) return;

    currentLine = line;
    postRedraw();
  }

  @Override
  public void redraw() {
    updateErrorLines();
    super.redraw();
  }

  /**
   * postRedraw schedules redraw, so this also refreshes the error lines.
   */
  public void update() {
    postRedraw();
  }

  // Collects every line covered by a live error annotation.
  private void updateErrorLines() {
    // Without a parent ruler, model or document, the previous error set is kept.
    CompositeRuler parent = getParentRuler();

    if (parent == null) return;
    IAnnotationModel model = parent.getModel();

    IDocument fDocument = parent.getTextViewer().getDocument();

    if (model == null || fDocument == null) return;

    Set errs = new HashSet<>();
    model.getAnnotationIterator().forEachRemaining(annotation -> {
      if (annotation.isMarkedDeleted()) return;
      if ("editor_error_annotation".equals(annotation.getType())) {

        try {
          Position errpos = model.getPosition(annotation);
          int beginLine = fDocument.getLineOfOffset(errpos.offset);
          // The last covered character is offset + length - 1: offset 10 with length 5 marks the
          // lines holding offsets 10 and 14, and every line between.
          int endLine = fDocument.getLineOfOffset(errpos.offset + errpos.length - 1);
          for (int i = beginLine; i <= endLine; i++) {
            errs.add(i);
          }
        } catch (BadLocationException e) {
          // annotations whose position no longer fits the document are skipped
        }
      }
    });

    // A fresh set replaces the old one, so lines whose errors went away lose their mark.
    this.errorLines = errs;
  }

  public void setCurrentLineColor(Color c) {
    currentLineColor = c;
  }

  public void setErrorColor(Color c) {
    errorColor = c;
  }

  public void setCurrentErrorColor(Color c) {
    currentErrorColor = c;
  }

  @Override
  protected void paintLine(int line, int x, int y, GC gc, Display disp) {
    Color mark = null;

    // An error line takes errorColor even when it is the caret line; currentErrorColor wins only
    // when it has been set.
    if (line == currentLine) {
      mark = currentLineColor;
    }

    if (errorLines.contains(line)) {
      mark = errorColor;
      if (line == currentLine && currentErrorColor != null) mark = currentErrorColor;
    }


    Color backup = null;

    // The GC is shared across lines, so the foreground is restored afterwards to keep the colour
    // from spreading to later numbers.
    if (mark != null) {
      backup = gc.getForeground();
      gc.setForeground(mark);
    }

    super.paintLine(line, x, y, gc, disp);

    if (mark != null) gc.setForeground(backup);
  }
}

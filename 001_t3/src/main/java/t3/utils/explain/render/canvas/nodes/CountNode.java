/*
 * A count label that draws its own text and keeps its width and height equal to the measured text,
 * so the code that places it can rely on its size.
 */
package t3.utils.explain.render.canvas.nodes;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.render.Node;
import t3.utils.n.a.canvas.DrawingContext;
import t3.utils.n.a.labels.CountLabel;

/**
 * A document count in short form (1.2K, 12M), sized to its text.
 */
public class CountNode extends CountLabel implements DrawingContext
{
  public CountNode(Node parent)
  { super(parent);
  }

  /**
   * The node resizes on every text change, so callers that centre the label by its width see the
   * current size.
   */
  @Override
  protected void setText(String s)
  { super.setText(s);
    Point size = measureText(s);
    setWidth(size.x);
    setHeight(size.y);
  }

  @Override
  public Node getContainer()
  { return this;
  }

  @Override
  public void paintContent(GC gc)
  { setupGc(gc);
    // The flag set to true draws the text without filling the background behind it.
    gc.drawText(getText(), 0, 0, true);
  }
}

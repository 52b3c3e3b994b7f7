/*
 * A text label that draws itself; null text is measured and drawn as the empty string.
 */
package t3.utils.explain.render.canvas.nodes;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.render.Node;
import t3.utils.n.a.canvas.DrawingContext;
import t3.utils.n.a.labels.TextLabel;

/**
 * A line of text, sized to the text.
 */
public class LabelNode extends TextLabel implements DrawingContext
{
  public LabelNode(Node parent)
  { super(parent);
  }

  /**
   * The superclass keeps the value as given, including null; only the measuring here and the
   * drawing below treat null as empty.
   */
  @Override
  public void setText(String s)
  { super.setText(s);
    Point size = measureText(s == null ? "" : s);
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
    // getText can still return null, so the null check is repeated here.
    gc.drawText(getText() == null ? "" : getText(), 0, 0, true);
  }
}

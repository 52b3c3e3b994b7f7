/*
 * A duration label that draws its own text and keeps its size equal to the measured text.
 */
package t3.utils.explain.render.canvas.nodes;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.render.Node;
import t3.utils.n.a.canvas.DrawingContext;
import t3.utils.n.a.labels.DurationLabel;

/**
 * A duration in short form (12ms, 1.3s, 1m02s), sized to its text.
 */
public class DurationNode extends DurationLabel implements DrawingContext
{
  public DurationNode(Node parent)
  { super(parent);
  }

  /**
   * The stored text and the node's size change together, so a layout that reads the width after
   * setting the text gets the matching value.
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
    // The text is drawn at the node's own origin, with a transparent background.
    gc.drawText(getText(), 0, 0, true);
  }
}

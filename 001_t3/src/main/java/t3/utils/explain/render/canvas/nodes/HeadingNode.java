/*
 * A single line of heading text that draws itself and sizes itself to its text.
 */
package t3.utils.explain.render.canvas.nodes;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.render.Node;
import t3.utils.n.a.canvas.DrawingContext;
import t3.utils.n.a.labels.PositionedNode;

/**
 * The heading of the picture ("Result" or "Failure"), sized to its text.
 */
public class HeadingNode extends PositionedNode implements DrawingContext
{
  private String text = "";

  public HeadingNode(Node parent)
  { super(parent);
  }

  /**
   * A null value is stored as the empty string, so measureText and drawText always receive a
   * string and the size is zero-width instead of failing.
   */
  public void setText(String text)
  { this.text = text == null ? "" : text;
    Point size = measureText(this.text);
    setWidth(size.x);
    setHeight(size.y);
  }

  public String getText()
  { return text;
  }

  @Override
  public Node getContainer()
  { return this;
  }

  @Override
  public void paintContent(GC gc)
  { setupGc(gc);
    gc.drawText(text, 0, 0, true);
  }
}

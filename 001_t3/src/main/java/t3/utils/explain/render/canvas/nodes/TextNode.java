/*
 * A piece of free text that draws itself and sizes itself to its content.
 */
package t3.utils.explain.render.canvas.nodes;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.render.Node;
import t3.utils.n.a.canvas.DrawingContext;
import t3.utils.n.a.labels.SpacerNode;

/**
 * Free text placed between the other nodes, sized to the text.
 */
public class TextNode extends SpacerNode implements DrawingContext
{
  /**
   * Starts empty, so the node draws nothing and can be painted even before setContent is called.
   */
  private String content = "";

  public TextNode(Node parent)
  { super(parent);
  }

  /**
   * Null is stored as the empty string; the width and height are then the measured size of the
   * stored text.
   */
  public void setContent(String content)
  { this.content = content == null ? "" : content;
    Point size = measureText(this.content);
    setWidth(size.x);
    setHeight(size.y);
  }

  public String getContent()
  { return content;
  }

  @Override
  public Node getContainer()
  { return this;
  }

  @Override
  public void paintContent(GC gc)
  { setupGc(gc);
    // Drawn at the node's own origin without filling the background.
    gc.drawText(content, 0, 0, true);
  }
}

/*
 * A frame of a size chosen from outside for a sub-view. The source view's display name is drawn
 * inside the frame, and the source also supplies the node's explanatory text.
 */
package t3.utils.explain.render.canvas.nodes;

import org.eclipse.swt.graphics.GC;

import app.utils.queryplan.TemplatedView;
import t3.utils.explain.render.Node;
import t3.utils.n.a.canvas.DrawingContext;
import t3.utils.queryplan.render.RenderedText;
import t3.utils.n.a.labels.SourceHolder;

/**
 * A framed box of a given size for a sub-view of a stage (its statistics), with the view's name.
 */
public class ImageNode extends SourceHolder implements DrawingContext
{
  public ImageNode(Node parent)
  { super(parent);
  }

  @Override
  public void setSource(TemplatedView v)
  { super.setSource(v);
  }

  /**
   * The size is not derived from the display name, so the name is drawn whatever the frame's width
   * is.
   */
  public void setSize(int w, int h)
  { setWidth(w);
    setHeight(h);
  }

  /**
   * Gives null when no source is set.
   */
  @Override
  public RenderedText renderView()
  { return getSource() == null ? null : getSource().renderView();
  }

  @Override
  public Node getContainer()
  { return this;
  }

  @Override
  public void paintContent(GC gc)
  { setupGc(gc);
    // Subtracts 1 because an SWT rectangle outline covers width+1 by height+1 pixels; this keeps
    // the frame inside the node.
    gc.drawRectangle(0, 0, getWidth() - 1, getHeight() - 1);
    // Without a source only the frame is drawn; the 2,1 inset keeps the name off the frame line.
    if (getSource() != null)
    { gc.drawText(getSource().getDisplayName(), 2, 1, true);
    }
  }
}

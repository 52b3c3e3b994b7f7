/*
 * Paints each node into its own image and copies it into the ScrollCanvas buffer. beginPainting
 * sizes the buffer from the root CanvasNode, renderTo handles one node at the given position, and
 * endPainting reveals the result.
 */
package t3.utils.n.a.canvas;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.render.HitBase;
import t3.utils.explain.render.Node;
import t3.utils.explain.render.Painter;
import t3.utils.widgets.SwtHelper;

public class SnapshotPainter extends Painter
{
  
  public SnapshotPainter()
  { 
  }
  
  
  @Override
  public void beginPainting()
  { CanvasNode root = (CanvasNode)getContext().getLayout();
    getCanvas().setImageSize(root.getWidth(), root.getHeight());
  } 
  
  public void renderTo(DrawingContext src, Point pos)
  { int w = src.getWidth(), h = src.getHeight();
    Color c = src.getBackgroundColor();
    Image img = new Image(src.getDisplay(), w, h);
    try
    { GC gc = new GC(img);
      try
      { gc.setBackground(c);
        gc.fillRectangle(0, 0, w, h);
        src.paintContent(gc);
      }
      finally
      { gc.dispose();
      }
      Image ximg = SwtHelper.createTintedImage(img, c);
      try
      { getCanvas().drawOverlay(ximg, pos.x, pos.y);
      }
      finally
      { ximg.dispose();
      }      
    }
    finally
    { img.dispose();
    }
  }
  
  @Override
  public void endPainting()
  { getCanvas().endDrawing();
  }
  
  private ScrollCanvas getCanvas()
  { return (ScrollCanvas)getContext().getCanvas();
  }  
  
  /**
   * A hit carries the node's own position and size.
   */
  public NodeHit createHit(Node n)
  { return new NodeHit(this, n.getX(), n.getY(), n.getWidth(), n.getHeight());
  }
  
  @Override
  public HitBase hitFor(Node n)
  { return createHit(n);
  }
  
}

/*
 * Adds box layout to a DrawingContext: margins derived from the character size are placed around
 * the laid-out children, which are then centred horizontally.
 */
package t3.utils.n.a.canvas;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.render.Node;

public interface LayoutNode extends DrawingContext
{
  @Override
  int getWidth();
  void setWidth(int w);
  @Override
  int getHeight();
  void setHeight(int h);
  
  public List getChildren();
  
  public void resetLayout();

  public default void drawBorder(GC gc)
  { gc.setForeground(Theme.colorOf("text", getSystemColor(SWT.COLOR_BLACK)));
    gc.drawRectangle(0, 0, getWidth()-1, getHeight()-1);
  }
  

  /**
   * The order matters. resetLayout first computes the content size, then the height gains both
   * margins and the children move down by the top margin. The width becomes the larger of the
   * requested width and the content plus side margins; with 8px characters, each side margin is
   * 16px.
   */
  public default void layoutChildren(int width)
  { resetLayout();
    setHeight(getHeight() + getTopMargin() + getBottomMargin());
    for(Node n_: (List<Node>)getChildren())
    { n_.setY(n_.getY() + getTopMargin());
    }
    setWidth(Math.max(width, getWidth() + getLeftMargin() + getRightMargin()));    
    alignChildren();    
  }
  
  public default void alignChildren()
  { for(Node n_: (List<Node>)getChildren())
    { n_.setX((getWidth()-n_.getWidth())/2);
    }    
  }

  
  public default int getTopMargin()
  { return getCharHeight()/2;
  }

  public default int getBottomMargin()
  { return getCharHeight()/2;
  }

  public default int getLeftMargin()
  { return getCharWidth()*2;
  }

  public default int getRightMargin()
  { return getCharWidth()*2;
  }
  
}

package t3.utils.explain.render.canvas.nodes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain.render.Node;
import t3.utils.explain.render.Offset;
import t3.utils.n.a.canvas.DrawingContext;
import t3.utils.n.a.labels.BaseNode;

/**
 * A line through its points that ends in an arrow head at the last point: the flow of documents
 * from one stage to the next. The style (the number of digits of the document count) times the
 * line width gives the thickness, so larger flows draw thicker.
 */
public class ShapeNode extends BaseNode implements DrawingContext
{
  /**
   * The style only scales the thickness; paintContent always draws solid lines.
   */
  private int style = SWT.LINE_SOLID;
  private Color color;
  private int lineWidth = 1;
  private Offset[] points = new Offset[0];
  private int minX;
  private int minY;

  public ShapeNode(Node parent)
  { super(parent);
  }

  public void setStyle(int style, Color color, int width)
  { this.style = style;
    this.color = color;
    this.lineWidth = width;
    measure();
  }

  public void setPoints(Offset... offsets)
  { this.points = offsets == null ? new Offset[0] : offsets;
    measure();
  }

  private int thickness()
  { return Math.max(1, style) * Math.max(1, lineWidth);
  }

  private int padding()
  { return thickness() / 2 + Math.max(4, thickness() * 2);
  }

  private void measure()
  { if (points.length == 0)
    { setWidth(0);
      setHeight(0);
      return;
    }
    int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
    // minX and minY are kept so that paintContent can shift the points into the node's area.
    minX = Integer.MAX_VALUE;
    minY = Integer.MAX_VALUE;
    for (Offset p : points)
    { minX = Math.min(minX, p.getX());
      minY = Math.min(minY, p.getY());
      maxX = Math.max(maxX, p.getX());
      maxY = Math.max(maxY, p.getY());
    }
    setWidth(maxX - minX + 2 * padding());
    setHeight(maxY - minY + 2 * padding());
  }

  public int getShapeWidth()
  { return getWidth();
  }

  public int getShapeHeight()
  { return getHeight();
  }

  @Override
  public Node getContainer()
  { return this;
  }

  @Override
  public void paintContent(GC gc)
  { if (points.length == 0)
    { return;
    }
    setupGc(gc);
    if (color != null)
    { gc.setForeground(color);
      gc.setBackground(color);
    }
    int pad = padding();
    int[] line = new int[points.length * 2];
    for (int i = 0; i < points.length; i++)
    { line[2 * i] = points[i].getX() - minX + pad;
      line[2 * i + 1] = points[i].getY() - minY + pad;
    }
    gc.setLineWidth(thickness());
    gc.setLineStyle(SWT.LINE_SOLID);
    gc.drawPolyline(line);
    // A single point gives no direction, so no head is drawn.
    if (points.length > 1)
    { drawHead(gc, line);
    }
  }

  /** A filled arrow head at the last point, pointing along the last segment. */
  private void drawHead(GC gc, int[] line)
  { int n = line.length;
    double x1 = line[n - 4], y1 = line[n - 3], x2 = line[n - 2], y2 = line[n - 1];
    double angle = Math.atan2(y2 - y1, x2 - x1);
    // The head is twice the thickness and at least 4 px. Its sides run 30 degrees to either side
    // of the last segment, back from the tip.
    double size = Math.max(4, thickness() * 2);
    int[] head = new int[] {
      (int) x2, (int) y2,
      (int) (x2 - size * Math.cos(angle - Math.PI / 6)), (int) (y2 - size * Math.sin(angle - Math.PI / 6)),
      (int) (x2 - size * Math.cos(angle + Math.PI / 6)), (int) (y2 - size * Math.sin(angle + Math.PI / 6)) };
    gc.setLineWidth(1);
    gc.fillPolygon(head);
  }
}

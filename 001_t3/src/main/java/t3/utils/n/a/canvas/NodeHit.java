package t3.utils.n.a.canvas;

import org.eclipse.swt.graphics.Point;

import t3.utils.explain.render.HitBase;
import t3.utils.explain.render.Node;

/**
 * The area of a painted node (picture coordinates); its point is the area's centre.
 */
public class NodeHit extends HitBase
{
  private final SnapshotPainter painter;
  private final int x;
  private final int y;
  private final int width;
  private final int height;

  public NodeHit(SnapshotPainter painter, int x, int y, int width, int height)
  { this.painter = painter;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public SnapshotPainter getPainter()
  { return painter;
  }

  /**
   * The centre relative to the given node: a node's picture position is taken off.
   */
  @Override
  public Point toPoint(DrawingContext context)
  { int px = x + width/2, py = y + height/2;
    // The division is an integer division: a 5-wide area at x 10 has its centre at 12. With a
    // centre of (12, 20) and a node at (10, 15), the result is (2, 5). Other contexts get picture
    // coordinates.
    if (context instanceof Node)
    { Point p = ((Node)context).getAbsolutePosition();
      px -= p.x;
      py -= p.y;
    }
    return new Point(px, py);
  }
}

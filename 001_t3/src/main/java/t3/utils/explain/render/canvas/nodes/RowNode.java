package t3.utils.explain.render.canvas.nodes;

import java.util.List;

import org.eclipse.swt.graphics.GC;

import app.utils.queryplan.StageView;
import t3.utils.explain.render.Node;
import t3.utils.n.a.canvas.LayoutNode;
import t3.utils.n.a.labels.DocumentNode;
import t3.utils.queryplan.render.RenderedText;

/**
 * A framed box for one view of a stage: the view's title and, when it has some, its statistics.
 */
public class RowNode extends DocumentNode implements LayoutNode
{
  public RowNode(Node parent)
  { super(parent);
  }

  @Override
  public void setDocument(StageView view)
  { super.setDocument(view);
    addText(view.getTitle());
    if (view.hasStats() && view.getStats() != null)
    { addImage(view.getStats(), 12 * getCharWidth(), getCharHeight() + 2);
    }
    // This sizes the box to its own content. ElementNode later lays it out again at the common
    // width of all rows.
    layoutChildren(0);
  }

  /** Stacks the children from the top; the box is as wide as the widest. */
  @Override
  public void resetLayout()
  { int y = 0, w = 0;
    for (Node n : (List<Node>) getChildren())
    { n.setY(y);
      y += n.getHeight();
      w = Math.max(w, n.getWidth());
    }
    setWidth(w);
    setHeight(y);
  }

  @Override
  public RenderedText renderView()
  { return getDocument() == null ? null : getDocument().renderView();
  }

  @Override
  public Node getContainer()
  { return this;
  }

  @Override
  public void paintContent(GC gc)
  { drawBorder(gc);
  }
}

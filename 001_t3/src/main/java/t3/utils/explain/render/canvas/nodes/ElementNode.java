/*
 * Lays out one query stage and its input stages as a tree of nodes. setStage builds everything in
 * one pass: the view boxes are stacked at the left and all given the width of the widest; the
 * stage's exclusive time goes under them; then each input gets an arrow, an optional count label
 * and a child ElementNode, stacked down the right side. At the end, resetLayout sizes this node to
 * cover all of its children, so a parent that reads getHeight can stack the next input below it.
 */
package t3.utils.explain.render.canvas.nodes;

import java.util.List;

import org.eclipse.swt.graphics.GC;

import app.utils.queryplan.QueryStage;
import app.utils.queryplan.StageView;
import t3.utils.explain.render.Node;
import t3.utils.explain.render.Offset;
import t3.utils.explain.render.TooltipInfo;
import t3.utils.n.a.canvas.LayoutNode;
import t3.utils.n.a.labels.GroupNode;

/**
 * A stage with its input stages: a box per view of the stage, the stage's own time below them,
 * and to the right each input stage, joined to this one by an arrow that carries its document
 * count (documents flow from right to left).
 */
public class ElementNode extends GroupNode implements LayoutNode
{
  /**
   * The arrow's length, in character widths.
   */
  private static final int ARROW_CHARS = 8;

  private QueryStage stage;

  public ElementNode(Node parent)
  { super(parent);
  }

  public QueryStage getStage()
  { return stage;
  }

  public void setStage(QueryStage stage)
  { this.stage = stage;
    // All spacing is in character cells, so the layout scales with the font.
    int cw = getCharWidth(), ch = getCharHeight();

    List<StageView> views = stage.getViews();
    List<RowNode> rows = new java.util.ArrayList<>();
    int boxWidth = 0;
    for (StageView view : views)
    { RowNode row = addDocumentNode(view);
      rows.add(row);
      // The first pass finds the widest box; the loop below gives every box that width and stacks
      // the boxes.
      boxWidth = Math.max(boxWidth, row.getWidth());
    }
    int y = 0;
    for (RowNode row : rows)
    { row.layoutChildren(boxWidth);
      row.setX(0);
      row.setY(y);
      y += row.getHeight();
    }
    long ms = stage.getExclusiveTimeMillis();
    // A negative time adds no label.
    if (ms >= 0)
    { DurationNode time = addDurationLabel(ms);
      time.setInfo(new TooltipInfo("Stage time", String.format("%d ms spent in this stage", ms)));
      time.setX(0);
      time.setY(y);
    }

    int arrowX = boxWidth + cw;
    // For example, with cw=7 and boxWidth=84, the arrows start at x=91 and the child stages at
    // 91+56+7=154.
    int childX = arrowX + ARROW_CHARS * cw + cw;
    int childY = 0;
    for (QueryStage input : stage.getChildren())
    { long count = input.getNReturned();
      // The points run from the right end to the origin, so the arrow head is at the left,
      // pointing at this stage.
      ShapeNode arrow = addFramedShape(count, new Offset(ARROW_CHARS * cw, 0), new Offset(0, 0));
      arrow.setX(arrowX);
      // Centres the arrow's height on a row one character height below the child's top.
      arrow.setY(childY + ch - arrow.getShapeHeight() / 2);
      arrow.setInfo(new TooltipInfo("Documents", "The documents the input stage passes on"));
      if (count >= 0)
      { CountNode label = addCountLabel(count);
        label.setInfo(new TooltipInfo("Document count", String.format("%d document(s)", count)));
        label.setX(arrowX + (arrow.getWidth() - label.getWidth()) / 2);
        // The label sits above the arrow, overlapping it by a quarter of the arrow's height;
        // clamping at 0 keeps it inside this node.
        label.setY(Math.max(0, arrow.getY() - label.getHeight() + arrow.getHeight() / 4));
      }
      ElementNode child = addElementNode(input);
      child.setX(childX);
      child.setY(childY);
      // The next input starts one character height below the bottom of this child.
      childY += child.getHeight() + ch;
    }
    resetLayout();
  }

  /** The box around all children. */
  @Override
  public void resetLayout()
  { int w = 0, h = 0;
    for (Node n : (List<Node>) getChildren())
    { w = Math.max(w, n.getRight());
      h = Math.max(h, n.getBottom());
    }
    setWidth(w);
    setHeight(h);
  }

  @Override
  public Node getContainer()
  { return this;
  }

  /**
   * Draws nothing itself; its child nodes do the drawing.
   */
  @Override
  public void paintContent(GC gc)
  {
  }
}

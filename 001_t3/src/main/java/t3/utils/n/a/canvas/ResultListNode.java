/*
 * Builds the top row of the explain diagram into the given area. The row holds a heading reading
 * Result or Failure, a horizontal arrow shape sized by the root stage's returned count, and the
 * root stage element to its right. It also adds an optional count label above the arrow and a
 * blank label at the element's bottom-right corner. Its own DrawingContext members report size -1,
 * paint nothing, ignore addChild and return no container. As a result, every node it creates has a
 * null parent and appears only because populate adds it to the area explicitly.
 */
package t3.utils.n.a.canvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import app.utils.queryplan.ExplainResult;
import app.utils.queryplan.QueryStage;
import t3.utils.explain.render.ContainerNode;
import t3.utils.explain.render.ListContainer;
import t3.utils.explain.render.Node;
import t3.utils.explain.render.Offset;
import t3.utils.explain.render.TooltipInfo;
import t3.utils.explain.render.canvas.nodes.CountNode;
import t3.utils.explain.render.canvas.nodes.ElementNode;
import t3.utils.explain.render.canvas.nodes.HeadingNode;
import t3.utils.explain.render.canvas.nodes.LabelNode;
import t3.utils.explain.render.canvas.nodes.ShapeNode;

public class ResultListNode extends ListContainer implements DrawingContext
{

  @Override
  public void populate(ContainerNode area)
  { ExplainResult bdr_ = getContext().getRoot();
    QueryStage rs_ = bdr_.getRootStage();
    long nr_ = rs_.getNReturned();
    int charHeight = getCharHeight();
    int indentWidth = 2*getCharWidth();
    HeadingNode headingNode = addHeading(bdr_.hasFailed() ? "Failure" : "Result");
    // The heading sits one character height down and two character widths in.
    headingNode.setY(charHeight);
    headingNode.setX(indentWidth);
    area.add(headingNode);
    // The shape runs on one line from ten character widths back to 0. Its y position puts the
    // shape's centre one character height below the heading's top: with 16px characters, a heading
    // y of 16 and a shape height of 8, y is 16+16-4 = 28.
    ShapeNode countNode = addFramedShape(nr_, new Offset(10*getCharWidth(), 0), new Offset(0, 0));
    countNode.setY(headingNode.getY() + getCharHeight() - countNode.getShapeHeight()/2);
    countNode.setX(headingNode.getRight());
    countNode.setInfo(new TooltipInfo("Query result", "The produced documents are returned as a result of the query"));
    area.add(countNode);
    ElementNode rootNode = addElementNode(rs_);
    rootNode.setY(headingNode.getY());
    rootNode.setX(countNode.getRight());
    area.add(rootNode);
    // A negative returned count gets no label, but the arrow is still drawn.
    if (nr_ >= 0)
    { CountNode resultCount = addCountLabel(nr_);
      resultCount.setInfo(new TooltipInfo("Document count", String.format("%d document(s)", nr_)));
      // Right-aligns the label one character in from the arrow's right end, just above the line
      // as the stages' input counts are.
      resultCount.setX(countNode.getRight()-resultCount.getWidth()-getCharWidth());
      // Places the label's bottom a quarter of the shape height below the shape's top, clamped at
      // 0; for example, a shape y of 28, label height of 16 and shape height of 8 give 28-16+2 =
      // 14.
      resultCount.setY(Math.max(0, countNode.getY()-resultCount.getHeight()+countNode.getShapeHeight()/4));
      area.add(resultCount);
    }
    LabelNode text = addText("  ");
    text.setX(rootNode.getRight());
    text.setY(rootNode.getBottom());
    area.add(text);
  }
  
  @Override
  public int getWidth()
  { return -1;
  }
  
  @Override
  public int getHeight()
  { return -1;
  }
  
  @Override
  public void paintContent(GC gc)
  { 
  }
  
  @Override
  public Node getParentNode()
  { return null;
  }
  
  @Override
  public void addChild(Node n)
  { // ignore
  }
  
  @Override
  public Node getContainer()
  { return null;
  }
  
  /**
   * Places four corner polylines and four straight segments of style 5 at fixed pixel positions
   * between 25 and 275.
   */
  private void addDemoShapes(ContainerNode area)
  { Color blackColor = Theme.colorOf("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
    ShapeNode d1_ = addShape(SWT.LINE_SOLID, blackColor, 1, new Offset(0, 50), new Offset(0, 0), new Offset(50, 0));
    d1_.setX(25);
    d1_.setY(25);
    area.add(d1_);
    d1_ = addShape(SWT.LINE_SOLID, blackColor, 1, new Offset(0, 0), new Offset(50, 0), new Offset(50, 50));
    d1_.setX(225);
    d1_.setY(25);
    area.add(d1_);
    d1_ = addShape(SWT.LINE_SOLID, blackColor, 1, new Offset(50, 0), new Offset(50, 50), new Offset(0, 50));
    d1_.setX(225);
    d1_.setY(225);
    area.add(d1_);
    d1_ = addShape(SWT.LINE_SOLID, blackColor, 1, new Offset(50, 50), new Offset(0, 50), new Offset(0, 0));
    d1_.setX(25);
    d1_.setY(225);
    area.add(d1_);    
    d1_ = addShape(5, blackColor, 1, new Offset(0, 50), new Offset(0, 0));
    d1_.setX(150);
    d1_.setY(25);
    area.add(d1_);
    d1_ = addShape(5, blackColor, 1, new Offset(0, 0), new Offset(50, 0));
    d1_.setX(225);
    d1_.setY(150);
    area.add(d1_);
    d1_ = addShape(5, blackColor, 1, new Offset(0, 0), new Offset(0, 50));
    d1_.setX(150);
    d1_.setY(225);
    area.add(d1_);
    d1_ = addShape(5, blackColor, 1, new Offset(50, 0), new Offset(0, 0));
    d1_.setX(25);
    d1_.setY(150);
    area.add(d1_);

  }
}

/*
 * Defines the drawing surface that explain-plan nodes share. Implementations supply the text
 * context, child list, container and size. The default methods build typed nodes through the
 * NodeFactory taken from that context, measure text with the theme font, and set up a GC's font
 * and colours. Each add method asks the factory for a node parented on getContainer, fills it in,
 * passes it to addChild and returns it so the caller can position it. Character size is measured
 * once and cached for every implementation.
 */
package t3.utils.n.a.canvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import app.utils.queryplan.QueryStage;
import app.utils.queryplan.StageView;
import app.utils.queryplan.TemplatedView;
import t3.utils.explain.render.Node;
import t3.utils.explain.render.Offset;
import t3.utils.queryplan.render.TextWriter;
import t3.utils.explain.render.canvas.nodes.CountNode;
import t3.utils.explain.render.canvas.nodes.DurationNode;
import t3.utils.explain.render.canvas.nodes.ElementNode;
import t3.utils.explain.render.canvas.nodes.HeadingNode;
import t3.utils.explain.render.canvas.nodes.ImageNode;
import t3.utils.explain.render.canvas.nodes.LabelNode;
import t3.utils.explain.render.canvas.nodes.RowNode;
import t3.utils.explain.render.canvas.nodes.ShapeNode;
import t3.utils.explain.render.canvas.nodes.TextNode;
import t3.utils.n.a.labels.CountLabel;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;

public interface DrawingContext
{
  TextWriter getContext();
  void addChild(Node n);
  Node getContainer();
  Node getParentNode();
  int getWidth();
  int getHeight();
  void paintContent(GC gc);
  
  
  /**
   * Converts the hit into a point relative to this context and lets the container handle the click
   * at that point.
   */
  public default void dispatchClick(NodeHit hit)
  { Point pp_ = hit.toPoint(this);
    getContainer().handleClick(pp_);
  }
  
  public default ShapeNode addShape(int style, Color color, int width, Offset... offsets)
  { ShapeNode sn_ = getFactory().createShapeNode(getContainer());
    sn_.setStyle(style, color, width);
    sn_.setPoints(offsets);
    addChild(sn_);
    return sn_;
  }
  
  public default CountNode addCountLabel(long count)
  { CountNode rn_ = getFactory().createCountNode(getContainer());
    rn_.setCount(count);
    addChild(rn_);
    return rn_;
  }
  
  public default DurationNode addDurationLabel(long duration)
  { DurationNode rn_ = getFactory().createDurationNode(getContainer());
    rn_.setDuration(duration);
    addChild(rn_);
    return rn_;
  }

  /**
   * The value's digit count is passed to addShape as its style, and the line is 2 wide only for a
   * zero count; for example, 1234 gives style 4 and width 1, while 0 gives style 1 and width 2.
   */
  public default ShapeNode addFramedShape(long count, Offset... offsets)
  { Color blackColor = Theme.colorOf("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
    int digits = digitsFor(count);
    return addShape(digits, blackColor, count == 0 ? 2 : 1, offsets);
  }

  public default TextNode addTextLabel(String content)
  { TextNode rn_ = getFactory().createTextNode(getContainer());
    rn_.setContent(content);
    addChild(rn_);
    return rn_;
  }

  public default ImageNode addImage(TemplatedView src, int w, int h)
  { ImageNode rn_ = getFactory().createImageNode(getContainer());
    rn_.setSource(src);
    rn_.setSize(w, h);
    addChild(rn_);
    return rn_;
  }

  public default LabelNode addText(String text)
  { LabelNode ln_ = getFactory().createLabelNode(getContainer());
    ln_.setText(text);
    addChild(ln_);
    return ln_;
  }

  public default ElementNode addElementNode(QueryStage r)
  { ElementNode rn_ = getFactory().createElementNode(getContainer());
    rn_.setStage(r);
    addChild(rn_);
    return rn_;
  }
  
  public default HeadingNode addHeading(String label)
  { HeadingNode hn_ = getFactory().createHeadingNode(getContainer());
    hn_.setText(label);
    addChild(hn_);
    return hn_;
  }

  public default RowNode addDocumentNode(StageView r)
  { RowNode rn_ = getFactory().createRowNode(getContainer());
    rn_.setDocument(r);
    addChild(rn_);
    return rn_;
  }
  
  /**
   * Casts whatever factory the text context holds, so a context must be set up with a NodeFactory,
   * or every add method fails with a ClassCastException.
   */
  public default NodeFactory getFactory()
  { return (NodeFactory)getContext().getFactory();
  }
  
  public default Composite getComposite()
  { return getCanvas().getParent();
  }
  
  public default Display getDisplay()
  { return getCanvas().getDisplay();
  }

  public default Font getFont()
  { return SystemFonts.getFont(FontKey.EXPLAIN_RENDERING_FONT, getDisplay());
  }  

  /**
   * Antialiasing is switched off only on Mac; other platforms keep the GC default.
   */
  public default void setupGc(GC gc)
  { gc.setFont(getFont());
    gc.setForeground(Theme.colorOf("text", getSystemColor(SWT.COLOR_BLACK)));
    if (Platform.isMac())
    { gc.setAntialias(SWT.OFF);
    }      
  }
  
  public default ScrollCanvas getCanvas()
  { return (ScrollCanvas)getContext().getCanvas();
  }

  public default Color getSystemColor(int code)
  { return getDisplay().getSystemColor(code);
  }

  public default Color getBackgroundColor()
  { return ThemeManager.instance.isCustomTheme() ? Theme.paletteColor("secondary-background") : getSystemColor(SWT.COLOR_WHITE);
  }
  
  /**
   * Opens a short-lived GC on the composite and applies the same font used for painting, so the
   * extent matches drawn text; the GC is disposed in finally even if measuring throws.
   */
  public default Point measureText(String s)
  { GC gc = new GC(getComposite());
    try
    { setupGc(gc);
      return gc.textExtent(s);
    }
    finally
    { gc.dispose();
    }
  }

  /**
   * Interface fields are implicitly static and final, so this one-slot array is shared by all
   * implementations; only its element changes, and nothing here clears it.
   */
  Point[] charSizeCache = new Point[] { null };

  /**
   * Measures the letter X on first use; later calls return that size even if the font or display
   * changes.
   */
  public default Point getCharSize()
  { if (charSizeCache[0] == null)
    { charSizeCache[0] = measureText("X");
    }
    return charSizeCache[0];
  }

  public default int getCharWidth()
  { return getCharSize().x;
  }

  public default int getCharHeight()
  { return getCharSize().y;
  }
  
  /**
   * Returns the number of decimal digits; for example, 1234 has magnitude 3, plus one gives 4,
   * while zero and negative counts give 1.
   */
  public default int digitsFor(long count)
  { return CountLabel.magnitude(count)+1;
  }
  
}

/*
 * Provides a double-buffered, scrollable drawing surface: a bordered ScrolledComposite holds a
 * content pane whose paint listener copies the damaged region from an off-screen image. Painting
 * runs setImageSize, then any number of drawOverlay calls, then endDrawing, which disposes the
 * drawing GC and reveals the pane at the image's size. Mouse movement tracks the nearest
 * LayoutNode under the pointer as hoverNode. The paint listener highlights that node, and the
 * context menu and detail dialog act on it.
 */
package t3.utils.n.a.canvas;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ColorUtils;
import t3.utils.gui.dialogs.MarkupViewerDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.explain.render.Node;
import t3.utils.queryplan.render.RenderedText;
import t3.utils.explain.render.ScrollBase;
import t3.utils.queryplan.render.ViewTemplate;
import t3.utils.n.a.labels.DocumentNode;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class ScrollCanvas extends ScrollBase
{
  private final Color secondaryColor;
  private final Color tertiaryColor;
  private final Color textColor;
  private Composite scrollContent;
  private Image bufferImage = null;
  private GC backBuffer = null;
  /**
   * Holds the nearest LayoutNode under the pointer, or null; the paint listener, the context menu
   * and the detail dialog all read it.
   */
  private Node hoverNode = null;
  
  
  private ScrolledComposite createScrollWrapper(Composite parent)
  { ScrolledComposite box_ = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    box_.setLayoutData(LayoutDataBuilder.builder().withSpan(4, 4).withIndent(1, 1).withGrab(true, true).withExtra(0,  0).build());
    box_.setLayout(LayoutBuilder.builder().withColumns(1).withEqualWidth(false).withMargins(0, 0).withSpacing(0, 0).withPadding(0, 0, 0, 0).build());
    box_.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    box_.setBackground(secondaryColor);
    box_.setForeground(textColor);
    return box_;
  }

  private Composite createContentPane(Composite parent)
  { Composite content_ = new Composite(parent, SWT.NONE);
    // Nothing is drawn while no buffer exists. Otherwise the region is cleared to the background,
    // the hover highlight is filled next, and the buffer image is drawn over the same region last.
    content_.addPaintListener(evt ->
    { if (bufferImage != null)
      { GC gc = evt.gc;
        gc.setBackground(secondaryColor);
        gc.setForeground(textColor);
        gc.fillRectangle(evt.x, evt.y, evt.width, evt.height);
        if (hoverNode != null)
        { gc.setBackground(tertiaryColor);
          gc.fillRectangle(hoverNode.getBounds());
        }
        gc.drawImage(bufferImage,
            evt.x, evt.y, evt.width, evt.height,
            evt.x, evt.y, evt.width, evt.height);
      }
    });
    content_.addMouseMoveListener(evt ->
    { Point p_ = content_.toControl(content_.toDisplay(evt.x, evt.y));
      updateHover(p_.x, p_.y);
    });
    content_.addMouseListener(new HoverMouseListener(this, content_));
    content_.addMouseTrackListener(new HoverTrackListener(this, content_));
    return content_;
  }

  public ScrollCanvas(Composite parent)
  { super(parent);
    // The colours are set before the wrapper is built because createScrollWrapper reads
    // secondaryColor and textColor.
    textColor = Theme.colorOf("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
    if (ThemeManager.instance.isCustomTheme())
    { secondaryColor = Theme.paletteColor("secondary-background");
      tertiaryColor = Theme.paletteColor("tertiary-background");
    }
    else
    { secondaryColor = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
      tertiaryColor = ColorUtils.fromRgb(0xdf, 0xf1, 0xff);
    }
    ScrolledComposite scrollBox = createScrollWrapper(parent);
    scrollContent = createContentPane(scrollBox);
    scrollBox.setContent(scrollContent);
  }
  
  public void setImageSize(int w, int h)
  { hideContent();
    if (bufferImage != null)
    { bufferImage.dispose();
      bufferImage = null;
    }
    Image img = new Image(getDisplay(), w, h);
    try
    { bufferImage = SwtHelper.createTintedImage(img, secondaryColor);
    }
    finally
    { img.dispose();
    }
    backBuffer = new GC(bufferImage);
    backBuffer.setBackground(secondaryColor);
    backBuffer.setForeground(textColor);
    backBuffer.fillRectangle(0, 0, w, h);
  }

  /**
   * Valid only between setImageSize and endDrawing, while backBuffer is open.
   */
  public void drawOverlay(Image img, int x, int y)
  { backBuffer.drawImage(img, x, y);
  }
  
  public void endDrawing()
  { backBuffer.dispose();
    backBuffer = null;
    showContent();
  }
  
  private void hideContent()
  { scrollContent.setBounds(0, 0, 0, 0);
  }

  /**
   * Sizing the pane to the image sets the scrollable extent; update forces the queued repaint to
   * run now.
   */
  private void showContent()
  { scrollContent.setBounds(bufferImage.getBounds());
    scrollContent.redraw();
    scrollContent.update();
  }
  
  
  public Composite getComposite()
  { return scrollContent;
  }

  public Display getDisplay()
  { return scrollContent.getDisplay();
  }
  
  private void updateHover(int x, int y)
  { Node n_ = findLayoutNode(x, y);
    if (!(n_ instanceof LayoutNode))
    { n_ = null;
    }
    if (n_ != hoverNode)
    { clearHover();
    }
    if (n_ == null)
    { return;
    }
    if (hoverNode == null)
    { setHover(n_);
    }
  }

  private Node findLayoutNode(int x, int y)
  { Node n_ = nodeAt(x, y);
    // Walks up the parents from the innermost hit until it reaches a LayoutNode or null.
    while(n_ != null && !(n_ instanceof LayoutNode))
    { n_ = n_.getParentNode();
    }
    return n_;
  }

  private void repaintHover()
  { Rectangle r_ = hoverNode.getBounds();
    // Queues a repaint of only the hovered bounds; passing false leaves child controls out.
    scrollContent.redraw(r_.x, r_.y, r_.width, r_.height, false);
  }

  final void clearHover()
  { if (hoverNode != null)
    { repaintHover();
      hoverNode = null;
    }
  }
  private void setHover(Node n)
  { hoverNode = n;
    repaintHover();
  }

  final void showContextMenu(int x, int y) 
  { if (hoverNode == null)
    { return;
    }
    // The local copy keeps the menu actions bound to this node even if the hover changes before an
    // item is chosen; a node that matches neither test gives an empty menu.
    Node hover_ = hoverNode;
    Menu menu = new Menu(scrollContent);
    if (hover_.renderView() instanceof ViewTemplate)
    { AcceleratorMenuItem.createWithIcon("What's this ?", menu, evt -> openDetailDialog(hover_))
      .setImage(IconRegistry.getIcon(IconKey.Info));
    }
    if (hover_ instanceof DocumentNode)
    { Document doc_ = ((DocumentNode)hover_).getDocument().getStage().getFilteredDocument();
      AcceleratorMenuItem.createWithIcon("View original JSON fragment", menu, evt -> SwtHelper.showDocumentJsonViewer(getParent().getShell(), doc_))
        .setImage(IconRegistry.getIcon(IconKey.DocumentView));
    }
    SwtHelper.showContextMenu(menu);
  }
  
  final void openHoverInfo(int x, int y)
  { if (hoverNode != null)
    { openDetailDialog(hoverNode);
    }    
  }

  
  
  private void openDetailDialog(Node n_)
  { RenderedText t_ = n_.renderView();
    if (t_ instanceof ViewTemplate)
    { MarkupViewerDialog dlg_ = new MarkupViewerDialog(getParent().getShell(), ((ViewTemplate)t_).getTitle(), ((ViewTemplate)t_).getText());
      dlg_.open();
    }
  }
  
  final Node nodeAt(int x, int y)
  { return getContext().getLayout().findNode(getContext().getRootNode(), x, y);
  }
  
  @Override
  public void dispose()
  { if (backBuffer != null)
    { backBuffer.dispose();
    }
    if (bufferImage != null)
    { bufferImage.dispose();
    }
  }
  
}

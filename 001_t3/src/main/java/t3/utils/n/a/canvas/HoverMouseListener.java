package t3.utils.n.a.canvas;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * A right click on the picture opens the menu of the hovered node; a double click shows its
 * explanation.
 */
class HoverMouseListener extends MouseAdapter
{
  final ScrollCanvas owner;
  final Composite content;

  HoverMouseListener(ScrollCanvas owner, Composite content)
  { this.owner = owner;
    this.content = content;
  }

  /**
   * SWT numbers the right button 3. The coordinates are relative to the control the listener is
   * attached to.
   */
  @Override
  public void mouseDown(MouseEvent e)
  { if (e.button == 3)
    { owner.showContextMenu(e.x, e.y);
    }
  }

  /**
   * Button 1 is the left button.
   */
  @Override
  public void mouseDoubleClick(MouseEvent e)
  { if (e.button == 1)
    { owner.openHoverInfo(e.x, e.y);
    }
  }
}

/*
 * Only mouseExit is handled, and it goes to the owning ScrollCanvas's clearHover; other track
 * events keep MouseTrackAdapter's empty defaults.
 */
package t3.utils.n.a.canvas;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * Leaving the picture ends the hover highlight.
 */
class HoverTrackListener extends MouseTrackAdapter
{
  final ScrollCanvas owner;
  final Composite content;

  HoverTrackListener(ScrollCanvas owner, Composite content)
  { this.owner = owner;
    this.content = content;
  }

  @Override
  public void mouseExit(MouseEvent e)
  { owner.clearHover();
  }
}

/*
 * Callback that picks a display color for a tree element, given a default color.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Color;

public interface ConnectionColorizer
{
    Color getColor( final Object element, final Color fDefault );
}

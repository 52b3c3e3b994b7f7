/*
 * Plain composite that keeps a link to its owning editor; DropHighlightListener recolors it during
 * drags.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.widgets.Composite;

public class DropArea extends Composite{
	
	final ReschemaEditor tab;
	
    public DropArea(ReschemaEditor tab, Composite sash, int i) {
		super(sash, i);
		this.tab = tab;
	}
}

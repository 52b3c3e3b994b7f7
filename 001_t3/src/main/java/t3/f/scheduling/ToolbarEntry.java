/*
 * Describes one custom TaskToolbar entry. The no-argument constructor makes a separator with null
 * text, image and action, while the other makes a push item whose Consumer receives the
 * SelectionEvent on each click.
 */
package t3.f.scheduling;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public class ToolbarEntry {
    final String text;
    final Image image;
    final Consumer action;
    final boolean separator;
    
    public ToolbarEntry() {
        this.text = null;
        this.image = null;
        this.action = null;
        this.separator = true;
    }
    
    public ToolbarEntry(String text, Image image, Consumer action) {
        this.text = text;
        this.image = image;
        this.action = action;
        this.separator = false;
    }
}

/*
 * Creates a plain single-line Text whose only style bit is SWT.BORDER; createWidget returns it for
 * generic WidgetFactory callers.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class TextFactory extends WidgetFactory {

    public Text createText(
            final Composite composite) {

		return new Text(composite, SWT.BORDER);
	}

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createText(composite);
    }
}

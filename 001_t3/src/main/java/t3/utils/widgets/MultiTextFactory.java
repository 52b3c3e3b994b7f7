/*
 * Creates a multi-line, word-wrapping Text with a vertical scroll bar and border; createWidget
 * returns it so generic WidgetFactory callers get the same control.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

class MultiTextFactory extends WidgetFactory {

    public Text createText(
            final Composite composite) {

        return new Text(composite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createText(composite);
    }
}

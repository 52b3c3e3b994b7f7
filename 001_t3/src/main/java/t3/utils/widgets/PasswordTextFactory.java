/*
 * Creates a bordered Text that echoes every typed character as a mask; createWidget returns the
 * same control.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import t3.utils.Platform;

class PasswordTextFactory extends WidgetFactory {

    public Text createText(
            final Composite composite) {

        final int	mask;

        // Mac and Windows get code point 0x25cf as the echo character, every other platform gets
        // '*'.
        if(Platform.isMac() || Platform.isWindows()) {
            mask = 0x25cf;
        } else {
            mask = '*';
        }
        final Text	text = new Text(composite, SWT.BORDER);
        text.setEchoChar((char)mask);

        return text;
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createText(composite);
    }
}

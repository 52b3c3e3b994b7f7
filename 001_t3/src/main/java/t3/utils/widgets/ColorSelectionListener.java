/*
 * Hands one fixed Color to a consumer each time the widget it listens to is selected; the colour
 * is captured at construction and the consumer decides what to do with it.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;

class ColorSelectionListener extends SelectionAdapter {
    final Consumer colorConsumer;

    final Color color;

    ColorSelectionListener(
            final Consumer colorConsumer,
            final Color color) {

        this.colorConsumer = colorConsumer;
        this.color         = color;
    }

    @Override
    public void widgetSelected(
            final SelectionEvent event) {

        colorConsumer.accept(color);
    }
}

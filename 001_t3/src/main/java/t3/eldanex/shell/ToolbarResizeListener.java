/*
 * Hides or restores the tool item texts as the spacer label beside the tool bar is resized. Each
 * original text is recorded once at construction. After a resize, a UI task measures the label: a
 * width of 1 blanks every text, a width above the threshold restores them all, and any width in
 * between leaves the current state unchanged.
 */
package t3.eldanex.shell;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.SwtHelper;

class ToolbarResizeListener extends ControlAdapter {
    final Map<ToolItem, String> originalTexts;
    final List<ToolItem> items;
    final Label measureLabel;
    final Composite composite;
    final int threshold;
    final ResultPanel panel;

    ToolbarResizeListener(ResultPanel panel, List<ToolItem> items, Label measureLabel, Composite composite, int threshold) {
        this.panel = panel;
        this.items = items;
        this.measureLabel = measureLabel;
        this.composite = composite;
        this.threshold = threshold;
        // Texts are captured at construction, so texts changed later are overwritten by these
        // values on restore.
        this.originalTexts = items.stream()
            .collect(Collectors.toMap(Function.identity(), ToolItem::getText));
    }

    @Override
    public void controlResized(ControlEvent ev) {
        var label = measureLabel;
        var toolItems = items;
        var lc = composite;
        var wm = threshold;
        // The measurement runs in a later UI-thread task and exits first if the panel was disposed
        // in the meantime.
        SwtHelper.runAsyncOnDefaultDisplay(() -> {
            if (panel.isDisposed())
                return;
            int width = label.getBounds().width;
            // With a threshold of 125, a width of 1 hides the texts, a width of 60 changes
            // nothing, and a width of 130 restores them.
            if (width == 1) {
                // no room left: hide the item texts
                toolItems.forEach(x -> x.setText(""));
                lc.layout(true, true);
            } else if (width > wm) {
                // enough room again: restore the item texts
                toolItems.forEach(x -> x.setText(originalTexts.get(x)));
                lc.layout(true, true);
                }
            });
        }
}

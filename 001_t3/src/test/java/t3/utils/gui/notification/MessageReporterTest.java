/*
 * Shows a long success notification over a 1200 by 800 shell through the shared MessageReporter
 * and gets the notice's shell from getStackDialog. It walks that shell's widgets for the label
 * reading "Dismiss" and checks that the label lies within the notice's client area. Closing the
 * stack must then leave no stack dialog for the shell.
 */
package t3.utils.gui.notification;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import testsupport.TempHome;

class MessageReporterTest {

    /** The scan notice lays its text out inside the notice, so its Dismiss link shows; closing the stack closes it. */
    @Test
    void noticeShowsItsDismissAndClosesWithItsStack() throws Exception {
        try (TempHome home = new TempHome()) {
            Display display = Display.getDefault();
            Shell shell = new Shell(display);
            shell.setBounds(0, 0, 1200, 800);
            shell.open();
            try {
                MessageReporter.INSTANCE.show(shell, new Notification(NotificationType.SUCCESS, "Reschema unit #1 - scan finished",
                        "Your selected collection scan method detected 6 fields. Missing fields can be found by changing the scan method, or added through the toolbar.",
                        "Change scan method", () -> { }));
                // MessageReporter.INSTANCE is shared, and its stack dialog is looked up by the
                // parent shell passed here.
                Shell notice = MessageReporter.INSTANCE.getStackDialog(shell).getShell();
                List<Label> labels = new ArrayList<>();
                collect(notice, labels);
                Label dismiss = labels.stream().filter(l -> "Dismiss".equals(l.getText())).findFirst().orElseThrow();
                // Display.map converts the label's bounds from its parent's coordinates into the
                // notice shell's, so they can be compared with the client area.
                Rectangle bounds = display.map(dismiss.getParent(), notice, dismiss.getBounds());
                // Tests the label's top-right pixel, x plus width minus one because the width is
                // exclusive, so a link cut off on the right fails here.
                assertTrue(notice.getClientArea().contains(bounds.x + bounds.width - 1, bounds.y), bounds + " in " + notice.getClientArea());

                MessageReporter.INSTANCE.closeStack(shell);
                assertNull(MessageReporter.INSTANCE.getStackDialog(shell));
            } finally {
                shell.dispose();
            }
        }
    }

    /**
     * A depth-first walk that gathers every Label under parent; Labels are not searched for
     * children, and other controls that are not Composites are skipped.
     */
    private static void collect(Composite parent, List<Label> labels) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Label) {
                labels.add((Label) child);
            } else if (child instanceof Composite) {
                collect((Composite) child, labels);
            }
        }
    }
}

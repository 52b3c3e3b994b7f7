package t3.utils.swtutil.debug;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Debug aid: a display that tracks its native resources (colors, fonts, images...), and reports the
 * ones still alive, counted by kind, and where the given code created them.
 */
public class ResourceMonitor {

    private final Display display;
    private Set<String> prefixes = Collections.emptySet();

    public ResourceMonitor() {
        DeviceData data = new DeviceData();
        // Tracking must be on before the display exists; without it getDeviceData has no objects
        // and report logs nothing.
        data.tracking = true;
        display = new Display(data);
    }

    public Display getDisplay() {
        return display;
    }

    /** Starts reporting, counting only resources created from classes whose names start with a prefix. */
    public void startMonitoring(Shell shell, Set<String> classPrefixes) {
        this.prefixes = classPrefixes;
        Logger.info("Resource monitoring started for " + classPrefixes + " in '" + shell.getText() + "'.");
        report();
    }

    /** Logs the number of live resources of each kind created by the monitored code. */
    public void report() {
        if (display.isDisposed()) {
            return;
        }
        DeviceData info = display.getDeviceData();
        if (info.objects == null) {
            return;
        }
        Map<String, Integer> counts = new TreeMap<>();
        for (int i = 0; i < info.objects.length; i++) {
            // At each index, errors holds the Error recorded when that object was created; its
            // stack trace shows the creating code.
            if (isMonitored(info.errors[i])) {
                // TreeMap sorts the kinds by name in the log, e.g. {Color=3, Font=1}.
                counts.merge(info.objects[i].getClass().getSimpleName(), 1, Integer::sum);
            }
        }
        Logger.info("Live native resources: " + counts);
    }

    private boolean isMonitored(Error creation) {
        // An empty prefix set, or no recorded creation, counts the resource, so by default
        // everything is counted.
        if (prefixes.isEmpty() || creation == null) {
            return true;
        }
        // Any frame may match, not only the top one, so resources made through shared helpers
        // still count.
        for (StackTraceElement element : creation.getStackTrace()) {
            for (String prefix : prefixes) {
                if (element.getClassName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ends the monitoring. The display stays: AppRunner disposes it last, after the shutdown hooks
     * and the controller.
     */
    public void dispose() {
    }
}

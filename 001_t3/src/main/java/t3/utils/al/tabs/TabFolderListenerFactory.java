package t3.utils.al.tabs;

import java.util.function.Function;

import org.eclipse.swt.custom.CTabFolder2Listener;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Creates the CTabFolder2 listener for each tab folder of a {@link DockManager}.
 */
public interface TabFolderListenerFactory extends Function<EditorContext, CTabFolder2Listener> {
}

/*
 * Turns an export destination into a sink target. A file location becomes a file target on its
 * path, and the clipboard source becomes a clipboard target tied to the current window's shell.
 */
package t3.utils.jsonio;

import java.nio.file.Path;

import t3.eldanex.actions.AppWindow;
import t3.utils.export.ClipboardSource;
import t3.utils.export.DataSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.sink.target.ClipboardTarget;
import t3.utils.export.sink.target.FileTarget;
import t3.utils.export.sink.target.Target;

				/// ContainerHandlerFactory ///
public class ContainerHandlerFactory implements TargetFactory {
	@Override public Target createTarget(DataSource targetContainer) {
		
		// File locations are tested before the clipboard, so any other kind of container ends in
		// the exception below.
		if (targetContainer instanceof ExportFileLocation) {
			return new FileTarget(((ExportFileLocation)targetContainer).getPath().toString());
		}
		if (targetContainer instanceof ClipboardSource) {
			return new ClipboardTarget(AppWindow.current().getShell());
		}
		throw new UnsupportedOperationException("Unrecognized IOContainer: " + targetContainer);
	}

	@Override public Path resolvePath(ExportFileLocation location) {
		return location.getPath();
	}
}

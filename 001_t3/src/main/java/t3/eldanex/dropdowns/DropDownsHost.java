package t3.eldanex.dropdowns;

import java.util.List;

import app.utils.connman.Connection2;

/**
 * Called when the open connections change or a tab needs a refresh; refreshTab returns -1 to close
 * the tab.
 */
public interface DropDownsHost {

	void setOpenConnections(List openConnections);

	int refreshTab(Connection2 connection, String tabName);
}

// end of file

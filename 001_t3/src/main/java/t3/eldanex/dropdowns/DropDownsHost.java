/*
 * Lets a host give a bar the open connections and ask a tab to refresh.
 */
package t3.eldanex.dropdowns;

import java.util.List;

import app.utils.connman.MongoConnection;

public interface DropDownsHost {

	void setOpenConnections(List openConnections);

	int refreshTab(MongoConnection connection, String tabName);
}

// end of file

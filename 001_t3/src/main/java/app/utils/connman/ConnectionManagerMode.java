package app.utils.connman;

/**
 * Picks what OK does in ConnectionManagerDialog.
 */
enum ConnectionManagerMode {

	/**
	 * Show connection manager in open/connect mode
	 */
	OPEN,

	/**
	 * Show connection manager in connection select mode
	 */
	SELECT

}

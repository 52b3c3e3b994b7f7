/*
 * Supplies the default services: a connection provider over the ConnectionManager instance, a
 * ContainerHandlerFactory for targets, and AppProperties as the settings. The first two are
 * created anew on each call.
 */
package t3.utils.jsonio;

import t3.tools.MongoSettings;
import t3.utils.appprops.AppProperties;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.provider.ConnectionManagerProvider;
import app.utils.connman.ConnectionProvider;

						/// ServiceFactory ///
public class ServiceFactory implements ServiceProvider {

	@Override public ConnectionProvider connectionProvider() {
		return new ConnectionManagerProvider(ConnectionManager.getInstance());
	}
	
	@Override public TargetFactory targetFactory() {
		return new ContainerHandlerFactory();
	}

	@Override public MongoSettings settings() {
		return AppProperties.getInstance();
	}
}

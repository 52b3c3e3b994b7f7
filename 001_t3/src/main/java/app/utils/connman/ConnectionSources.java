/*
 * Gathers the connections found by four import sources into one list, in source order, tagging
 * each connection with the source it came from through setSslContextType. A source that throws is
 * logged and skipped, so the others still contribute.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public final class ConnectionSources {
	private ConnectionSources() {}

	public static List<MongoConnectionInfo> getAllConnections() {
		final List all = new ArrayList();
		Stream.of(
				Robo3TConnectionSource.getInstance(),
				NoSqlBoosterImporter.getInstance(),
				MongoVueImportSource.getInstance(),
				MongoDbCompassImporter.getInstance()
		).forEach( provider -> {
			try {
				List connections = provider.getConnections();
				connections.forEach( (Consumer<MongoConnectionInfo>) connection -> {
					connection.setSslContextType(provider);
				});
				all.addAll( connections );
			} catch (Throwable t) {
				org.pmw.tinylog.Logger.error(t, "Unexpected error");
			}
		});
		return all;
	}
}

package t3.utils.jsonio;

import app.utils.connman.ConnectionProvider;
import t3.tools.MongoSettings;

/**
 * What import and export jobs need from the application: connections, export targets and the
 * MongoDB tool settings.
 */
public interface ServiceProvider {

    ConnectionProvider connectionProvider();

    TargetFactory targetFactory();

    MongoSettings settings();
}

/*
 * A Driver that forwards each of its seven methods to a delegate; DriverRegistry uses it to
 * register drivers loaded from separate class loaders. matchesClassName compares the delegate's
 * runtime class name exactly, which is how the registry finds its own entries among all registered
 * drivers.
 */
package app.veltavio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

class WrappedDriver implements Driver {

    private final Driver delegate;

    public WrappedDriver(Driver delegate) {
        this.delegate = delegate;
    }

    public boolean matchesClassName(String className) {
        // The comparison is case-sensitive and uses the delegate's class, not WrappedDriver's, so
        // a delegate of class a.b.Driver matches "a.b.Driver" but not "a.b.driver".
        return delegate.getClass().getName().equals(className);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return delegate.connect(url, info);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return delegate.acceptsURL(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return delegate.getPropertyInfo(url, info);
    }

    @Override
    public int getMajorVersion() {
        return delegate.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return delegate.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return delegate.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return delegate.getParentLogger();
    }

}

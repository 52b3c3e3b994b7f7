/*
 * Base for tasks bound to one stored connection UUID, which is set through setConnectionUUID and
 * reported as the only connection id. Subclasses supply validity, a title and their import units.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class ConnectionBoundTask extends Task {

    private UUID connectionUUID;

    ConnectionBoundTask( String name ) {
        super( name );
    }

    protected ConnectionBoundTask( Map doc ) {
        super( doc );
    }

    /**
     * ImmutableList.of rejects null, so this throws while no connection is set.
     */
    @Override
    public List getConnectionIds() {
        return ImmutableList.of( this.connectionUUID );
    }

    public abstract boolean isValid();

    public abstract String getTitle();

    public abstract List getImportUnits();

    public UUID getConnectionUUID() {
        return this.connectionUUID;
    }

    public void setConnectionUUID( UUID connectionUUID ) {
        this.connectionUUID = connectionUUID;
    }

}

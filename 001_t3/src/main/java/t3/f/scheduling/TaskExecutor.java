/*
 * Gathers the connections a task needs before it runs. prepareTasks lets SQL-migration tasks pick
 * their own connections through selectConnections and returns an empty list for them. For every
 * other task, it resolves the stored connection ids through the ConnectionManager singleton and
 * prepares each one. A declined selection or a failed preparation throws
 * ExecutionAbortedException, which stops execution.
 */
package t3.f.scheduling;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.task.MigrationFromSqlObject;
import app.task.MigrationToSqlObject;
import app.task.Task;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.keystore.SslSettingsChange;

public class TaskExecutor {
    
    public static List<MongoConnectionInfo> prepareTasks(Task t, Shell sh) throws ExecutionAbortedException {
        List<MongoConnectionInfo> cs = new ArrayList<>();
        if (t instanceof MigrationToSqlObject) {
            if (!((MigrationToSqlObject)t).selectConnections(sh)) {
                throw new ExecutionAbortedException();
            }
        } else if (t instanceof MigrationFromSqlObject) {
            if (!((MigrationFromSqlObject)t).selectConnections(sh)) {
                throw new ExecutionAbortedException();
            }
        } else {
            // resolve task connections
            cs.addAll(resolveTasks(t, sh));
        }
        return cs;
    }
    
    public static List<MongoConnectionInfo> resolveTasks(Task t, Shell sh) throws ExecutionAbortedException {
        ConnectionManager cm = ConnectionManager.getInstance();
        
        List<MongoConnectionInfo> cis = new ArrayList<>();
        // Ids that findConnection cannot match are skipped silently, so a task with three ids, one
        // of them unknown, yields two connections.
        for (UUID cid : (List<UUID>) t.getConnectionIds()) {
            MongoConnectionInfo ci = cm.findConnection(cid);
            if (ci != null) {
                cis.add(ci);
            }
        }
        List<MongoConnectionInfo> results = new ArrayList<>();
        // Preparation starts only after all lookups, and the first failure throws out of the loop,
        // so no partial list is returned.
        for (MongoConnectionInfo ci : cis) {
            results.add(activateTask(ci, sh));
        }
        return results;
    }
    
    /**
     * A null from prepareConnection means the user cancelled or the open failed, and
     * execution stops.
     */
    private static MongoConnectionInfo activateTask(MongoConnectionInfo ci, Shell sh) throws ExecutionAbortedException {
        ConnectionManager cm = ConnectionManager.getInstance();
        MongoConnectionInfo cin = cm.prepareConnection(ci, sh);
        if (cin == null) {
            throw new ExecutionAbortedException();
        }
        cin.setTaskCopy(true);
        cin.applySettings(SslSettingsChange.getPrimarySettings(), SslSettingsChange.getSecondarySettings());
        return cin;
    }
    
}

package t3.eldanex.fieldtree;

/**
 * A panel that runs code on its user interface thread, waiting until it is done.
 */
public interface UiExecutor {

    void syncExec(Runnable runnable);
}

package t3.tasks.ui;

/**
 * A task tab that can reload what it shows, for example after its task was saved elsewhere.
 */
public interface RefreshableTab {

    void refresh();
}

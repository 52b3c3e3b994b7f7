package t3.eldanex.gridfs;

/**
 * Shows a running operation in the status bar, unless the tab is gone or a newer operation has
 * started in the meantime. Operations that change the file list (refresh) can be cancelled.
 */
class StatusUpdateTask implements Runnable
{
	final GridFsViewTab owner;
	final int generation;
	final String message;
	final boolean refresh;
	StatusUpdateTask(GridFsViewTab owner, int generation, String message, boolean refresh)
	{
		this.owner = owner;
		this.generation = generation;
		this.message = message;
		this.refresh = refresh;
	}
	@Override
	public void run()
	{
		// Does nothing if the tab is closed or statusGeneration has moved on, so a stale task
		// cannot overwrite a newer message.
		if (owner.isDisposed() || owner.statusGeneration != generation)
			return;
		owner.setStatusText(message);
		owner.setProgressVisible(true);
		owner.cancelBar.setVisible(refresh);
		// Lays out again because the cancel bar may have been shown or hidden.
		owner.statusBar.layout(true);
	}
}

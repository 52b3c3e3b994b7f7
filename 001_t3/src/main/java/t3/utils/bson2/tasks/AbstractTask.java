package t3.utils.bson2.tasks;

/**
 * Work that runs off the UI thread. run() makes the write check first and then executes; an
 * exception leaves run() for the runner to hand to the follow-up.
 */
public abstract class AbstractTask implements Runnable {

	/** Documents changed by the task, for the tasks that count them. */
	protected long affectedCount;

	/**
	 * Runs only after checkWritable() returned normally.
	 */
	public abstract void execute();

	/**
	 * Called before execute(); tasks that write throw here when writing is not allowed.
	 */
	protected void checkWritable() throws Exception {
	}

	@Override
	public void run() {
		try {
			checkWritable();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		execute();
	}

	public long getAffectedCount() {
		return affectedCount;
	}
}

/*
 * Wraps a transfer listener so that the target collection is dropped when a transfer is cancelled
 * or fails, and also on completion unless keepCollection is set. Each event is then passed on to
 * the delegate.
 */
package t3.utils.jsonio;

import com.mongodb.client.MongoDatabase;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;

					/// DropCollectionListener ///
class DropCollectionListener implements TransferListener {

	final boolean keepCollection;
	final TransferListener delegate;
	final MongoDatabase database;
	final String collectionName;
	
	DropCollectionListener(boolean keepCollection, TransferListener delegate, MongoDatabase database, String collectionName) {
		this.keepCollection = keepCollection;
		this.delegate = delegate;
		this.database = database;
		this.collectionName = collectionName;
	}

	@Override public void onComplete(TransferProgress progress) {
		if (!keepCollection) {
			dropCollection();
		}
		delegate.onComplete(progress);
	}

	@Override public void onCancel(TransferProgress progress) {
		// The drop happens before delegating, so the delegate is notified only after the
		// collection has been removed.
		dropCollection();
		delegate.onCancel(progress);
	}

	@Override public void onError(TransferProgress progress, Throwable error) {
		dropCollection();
		delegate.onError(progress, error);
	}

	@Override public void onError(TransferProgress progress, String message) {
		dropCollection();
		delegate.onError(progress, message);
	}

	@Override public void onMessage(String message) {
		delegate.onMessage(message);
	}

	private void dropCollection() {
		// Drop failures are only logged, so the delegate is still told the outcome.
		try {
			database.getCollection(collectionName).drop();
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}

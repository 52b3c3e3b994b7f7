/*
 * Holds up to five sample documents read from a source and, for each target collection, a list of
 * document pairs that transformations are previewed on. Every public method except loadSamples and
 * stop only queues a task. loadSamples starts one thread that loads the samples and then runs
 * queued tasks in order until stop is called, so all reads and writes of the sample lists happen
 * on that thread. Tasks queued before the samples finish loading wait and then run against them.
 */
package t3.eldanex.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.eldanex.ui.reschema.transform.CollectionTransformation;
import t3.eldanex.ui.reschema.transform.TransformResult;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.utils.NamedThread;
import app.utils.connman.MongoConnection;
import t3.utils.bson2.DocumentFactory;
import t3.utils.source.DatasetTask;
import t3.utils.source.TaskHandle;
import app.utils.document.RootDocument;
import t3.utils.export.ExportFormat;

public class SampleManager {

	/**
	 * Fair lock held for a whole worker run, so a second loadSamples thread waits until the first
	 * has been stopped.
	 */
	private ReentrantLock lock = new ReentrantLock( true );
	/**
	 * Volatile so the worker sees stop from other threads; it is checked after each poll, so
	 * stopping can take up to three seconds.
	 */
	private volatile boolean stopped = false;
	private BlockingQueue pendingTasks = new LinkedBlockingQueue();
	private List sampleDocs = new ArrayList();
	/**
	 * Maps a CollectionRef, compared by its equals, to that target's pairs of built target and
	 * copied source document.
	 */
	private volatile Map samplesByTarget = new HashMap();
	private MongoConnection connectionManager;
	private Consumer<String> log;
	private SourceData sampleSource;


	public SampleManager( MongoConnection connectionManager, SourceData sampleSource, Consumer<String> log ) {
		this.connectionManager = connectionManager;
		this.sampleSource = sampleSource;
		this.log = log;
	}


	/**
	 * Each pair starts with an empty target and a copy of a sample, so targets do not hold the
	 * sample instances themselves; an entry for an equal target is replaced.
	 */
	public void addTarget( CollectionRef target ) {
		Runnable runnable = () -> {
			Logger.debug( "add new target " + target.getDisplayName() );

			List list = new ArrayList();

			for( RootDocument doc : (List<RootDocument>) sampleDocs ) {
				list.add( new DocumentPair( new RootDocument(), (RootDocument) doc.copy() ) );
			}

			samplesByTarget.put( target, list );
		};

		pendingTasks.add( runnable );
	}


	public void removeTarget( CollectionRef target ) {
		Runnable runnable = () -> {
			Logger.debug( "remove target " + target.getDisplayName() );
			samplesByTarget.remove( target );
		};

		pendingTasks.add( runnable );
	}


	public void loadSamples() {
		Thread thread = new NamedThread( () -> {

			lock.lock();
			try {
				// Reset first so a stop from an earlier run does not end this loop at once.
				stopped = false;
				sampleDocs.clear();
				samplesByTarget.clear();

				DatasetTask task = sampleSource.queryAll( connectionManager );

				TaskHandle handle = task.createReader();
				// At most the first five documents are kept.
				while( handle.hasNext() && sampleDocs.size() < 5 ) {
					Pair batch = handle.next();
					RootDocument doc = (RootDocument) batch.getFirst();
					sampleDocs.add( doc );
				}

				//** process queued tasks until stopped
				while( stopped == false ) {
					try {
						Runnable runnable = (Runnable) pendingTasks.poll( 3, TimeUnit.SECONDS );
						if( runnable != null ) {
							runnable.run();
						}
					} catch( InterruptedException e ) {
						e.printStackTrace();
					}
				}
			} finally {
				lock.unlock();
			}
		}, "3T::SampleManager::loadSamples" );
		thread.start();
	}


	public void stop() {
		stopped = true;
	}


	public void applyTransformation( Transformation transformation ) {
		pendingTasks.add( (Runnable) () -> {
			Transformation copy = transformation.copy();
			CollectionRef collectionRef = copy.getCollectionRef();

			List targetList = new ArrayList();

			// If no target matching the transformation's collection was added, this throws a
			// NullPointerException, which ends the worker.
			for( DocumentPair pair : (List<DocumentPair>) samplesByTarget.get( collectionRef ) ) {

				TransformResult result = copy.apply( pair.getTarget(), pair.getSource(), log );

				// Only collection transformations update the map: the new documents of all pairs
				// go into one list capped at five, and that same list replaces the entry of each
				// result collection already in the map. For example, two pairs yielding four
				// documents each leave four from the first pair and one from the second.
				if( copy instanceof CollectionTransformation ) {
					Map<CollectionRef, List<RootDocument>> resultmap = result.getResultMap();
					for( Map.Entry<CollectionRef, List<RootDocument>> entry : resultmap.entrySet() ) {
						CollectionRef newCollectionRef = entry.getKey();
						List<RootDocument> newDocuments = entry.getValue();

						for( RootDocument newDocument : newDocuments ) {
							if( targetList.size() < 5 ) {
								targetList.add( new DocumentPair( newDocument, pair.getSource() ) );
							} else {
								break;
							}
						}

						samplesByTarget.replace( newCollectionRef, targetList );
					}
				}
			}
		} );
	}


	public void resetTarget( CollectionRef target ) {
		pendingTasks.add( (Runnable) () -> {
			List targetList = (List) samplesByTarget.get( target );
			targetList.clear();

			for( RootDocument doc : (List<RootDocument>) sampleDocs ) {
				targetList.add( new DocumentPair( new RootDocument(), (RootDocument) doc.copy() ) );
			}
		} );
	}


	public void resetAllTargets() {
		pendingTasks.add( (Runnable) () -> {
			for( Map.Entry<CollectionRef, List<DocumentPair>> entry : (Set<Map.Entry<CollectionRef, List<DocumentPair>>>) samplesByTarget.entrySet() ) {
				List targetList = entry.getValue();
				targetList.clear();

				for( RootDocument doc : (List<RootDocument>) sampleDocs ) {
					targetList.add( new DocumentPair( new RootDocument(), (RootDocument) doc.copy() ) );
				}
			}
		} );
	}


	@SuppressWarnings("unchecked")
	public void exportSamples( CollectionRef target, Consumer docCallback ) {
		pendingTasks.add( (Runnable) () -> {
			List output = new ArrayList();
			for( DocumentPair pair : (List<DocumentPair>) samplesByTarget.get( target ) ) {
				output.add( new DocumentFactory().withFormat( ExportFormat.JSON_MONGO_SHELL ).formatDocument( pair.getTarget() ).text );
			}

			// Documents are joined with a comma and newline; the callback runs on the worker
			// thread and is skipped once stop was called.
			if( stopped == false ) {
				String entry = String.join( ",\n", output );
				docCallback.accept( entry );
			}
		} );
	}


}

/*
 * Holds the state of one query run over a CollectionCursor: results, connection, timeout, user
 * data, row count, paging offsets, a comparison filter and a finished flag. Name, description,
 * hasMore and cancel tolerate a null source, returning empty strings or false or doing nothing.
 * The pending-work and single-source checks answer true only for CollectionView sources.
 */
package t3.utils;

import java.time.Duration;
import java.util.Collection;

import app.utils.connman.MongoConnection;
import app.utils.docsview.DocumentChange;
import app.utils.document.DocumentCollection;
import app.utils.document.RootDocument;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;

public class QueryTask {

	public static final int NO_VALUE = -1;

	/**
	 * Every task starts with its own result collection labelled "query result".
	 */
	protected DocumentCollection results = DocumentCollection.of("query result");
	protected MongoConnection connection = null;

	protected CollectionCursor source;
	protected Duration timeout = null;
	protected Object userData = null;
	protected int rowCount = 0;
	private int startOffset = 0;
	private int currentOffset = 0;
	private DocumentChange filter = null;
	protected boolean finished = false;

	public QueryTask() {
		this(null);
	}

	public QueryTask(CollectionCursor source) {
		assignSource(source);
	}

	public Duration getTimeout() {
		return timeout;
	}

	public void setTimeout(Duration timeout) {
		this.timeout = timeout;
	}

	public String getSourceName() {
		return source != null ? source.getNamespace() : "";
	}

	public String getSourceDescription() {
		return source != null ? source.getDescription() : "";
	}

	/**
	 * Only a view source can report pending work.
	 */
	public boolean hasPendingWork() {
		// Any source that is not a CollectionView, including null, reports no pending work.
		if (source instanceof CollectionView) {
			CollectionView view = (CollectionView) source;
			return view.hasPendingWork();
		}
		return false;
	}

	/**
	 * Return true if the source is a view with exactly one source.
	 */
	public boolean isSingleSourceDone() {
		if (source instanceof CollectionView) {
			CollectionView view = (CollectionView) source;
			// Returns true only when the count is exactly one, so zero or several sources give
			// false.
			return view.getSourceCount() == 1;
		}
		return false;
	}

	/**
	 * Adds the document as a child of the result collection and registers nothing else.
	 */
	public void addListener(RootDocument document) {
		results.addChild(document);
	}

	public void addAllResults(Collection newResults) {
		results.addAllChildren(newResults);
	}

	public DocumentCollection getResults() {
		return results;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public CollectionCursor getSource() {
		return source;
	}

	public MongoConnection getConnection() {
		return connection;
	}

	public void setConnection(MongoConnection connection) {
		this.connection = connection;
	}

	public int getStartOffset() {
		return startOffset;
	}

	/**
	 * Setting the start offset also resets the current offset. For example, setStartOffset(50)
	 * followed by two increments leaves start at 50 and current at 52.
	 */
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
		this.currentOffset = startOffset;
	}

	public int getCurrentOffset() {
		return currentOffset;
	}

	/**
	 * Moves only the current offset, with no lower bound, so it can go below the start or below
	 * zero.
	 */
	public void decrementOffset() {
		currentOffset--;
	}

	public void incrementOffset() {
		currentOffset++;
	}

	public boolean matchesFilter(DocumentChange f) {
		// Two nulls match. A null argument never matches a set filter, and otherwise the result
		// depends on DocumentChange.equals.
		return (f == null && filter == null)
				|| ((f != null) && f.equals(filter));
	}

	public void setFilter(DocumentChange f) {
		filter = f;
	}

	public boolean hasMore() {
		// This follows the cursor's own state, separately from the finished flag that only
		// markFinished sets.
		return source != null && !source.isFinished();
	}

	public boolean isFinished() {
		return finished;
	}

	public void markFinished() {
		finished = true;
	}

	public void cancel() {
		// Closing the cursor does not set finished, so isFinished stays false until markFinished
		// is called.
		if (source != null) {
			source.closeCursor();
		}
	}

	private void assignSource(CollectionCursor source_) {
		source = source_;
	}

}

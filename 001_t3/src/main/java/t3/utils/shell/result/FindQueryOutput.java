/*
 * Represents a shell result whose redirect describes a find query, rebuilt as a CollectionView
 * bound to the originating connection so it can be rerun. ExecutionResultFactory creates it when
 * the result has a status and a FindQueryInfo redirect.
 */
package t3.utils.shell.result;

import t3.utils.codec.query.CollectionView;
import app.utils.connman.MongoConnection;
import t3.utils.shell.FindQueryInfo;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellResult;

public class FindQueryOutput extends ShellOutput {
	private final ShellCommand shellCommand;
	private final CollectionView findQuery;

	public FindQueryOutput(ShellCommand shellCommand, ShellResult shellOutput, MongoConnection originatingConnection, FindQueryInfo shellRedirect) {
		super(shellOutput);
		this.shellCommand = shellCommand;
		findQuery = buildFindQuery(shellRedirect);
		findQuery.setConnection(originatingConnection);
	}

	public ShellCommand getShellCommand() {
		return shellCommand;
	}

	public CollectionView getFindQuery() {
		return findQuery;
	}

	/**
	 * The query with its projection fields, the limit and the skip are copied as given. setSort is
	 * called only when a sort is present and non-empty.
	 */
	private static CollectionView buildFindQuery(FindQueryInfo shellQueryInfo) {
		final CollectionView findQuery = CollectionView.create(shellQueryInfo.getDatabase(), shellQueryInfo.getCollection());
		findQuery.setQuery(shellQueryInfo.getQuery(), shellQueryInfo.getFields());
		findQuery.setLimit(shellQueryInfo.getLimit());
		findQuery.setSkip(shellQueryInfo.getSkip());
		if (shellQueryInfo.getSort() != null && !shellQueryInfo.getSort().isEmpty()) {
			findQuery.setSort(shellQueryInfo.getSort());
		}
		return findQuery;
	}

	@Override
	public String toString() {
		return "FindQueryRedirect{" +
				"shellCommand=" + shellCommand +
				", findQuery=" + findQuery +
				"} " + super.toString();
	}
}

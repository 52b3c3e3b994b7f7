/*
 * Represents a shell result whose redirect info describes an aggregation, rebuilt as an
 * AggregateQuery that can be rerun on the connection the command came from. ExecutionResultFactory
 * creates it when the result has a status and its redirect is an AggregateQueryInfo. The
 * constructor builds the query first and then binds it to that connection.
 */
package t3.utils.shell.result;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.DocumentConverter;
import t3.utils.codec.query.AggregateQuery;
import app.utils.connman.MongoConnection;
import t3.utils.shell.AggregateQueryInfo;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellResult;

public class AggregateQueryOutput extends ShellOutput {
	private final ShellCommand shellCommand;
	private final AggregateQuery aggregateQuery;

	public AggregateQueryOutput(ShellCommand shellCommand, ShellResult shellOutput, MongoConnection originatingConnection, AggregateQueryInfo shellRedirect) {
		super(shellOutput);
		this.shellCommand = shellCommand;
		aggregateQuery = buildAggregateQuery(shellRedirect);
		aggregateQuery.setConnection(originatingConnection);
	}

	public ShellCommand getShellCommand() {
		return shellCommand;
	}

	public AggregateQuery getAggregateQuery() {
		return aggregateQuery;
	}

	/**
	 * Copies the database, collection and options from the redirect info, then appends the
	 * pipeline stages in their given order.
	 */
	private static AggregateQuery buildAggregateQuery(AggregateQueryInfo shellQueryInfo) {
		final AggregateQuery aggQuery = AggregateQuery.create(shellQueryInfo.getDatabase(), shellQueryInfo.getCollection());
		aggQuery.setOptions(DocumentConverter.toAggregationOptions(shellQueryInfo.getOptions()));

		for (final Document stage : (List<Document>) shellQueryInfo.getPipeline()) {
			// A stage with no keys is only logged. It is still appended, so the pipeline keeps its
			// length and order.
			if (!stage.keySet().iterator().hasNext()) {
				Logger.error("Aggregate redirect query stage is empty: " + stage);
			}
			aggQuery.appendStage(stage);
		}
		return aggQuery;
	}

	@Override
	public String toString() {
		return "AggregateQueryRedirect{" +
				"shellCommand=" + shellCommand +
				", aggregateQuery=" + aggregateQuery +
				"} " + super.toString();
	}
}

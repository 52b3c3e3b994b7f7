package app.utils.docsview;

import t3.utils.analysis.ResultProcessor;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.codec.query.CollectionCursor;

/**
 * Runs a result processor over the documents of a query; the result goes to results[0].
 */
class ProcessResultsCommand extends AbstractTask {

	final MongoDocsEditor owner;
	final ResultProcessor processor;
	final CollectionCursor definition;
	final Object[] results;

	ProcessResultsCommand(MongoDocsEditor owner, ResultProcessor processor, CollectionCursor definition, Object[] results) {
		this.owner = owner;
		this.processor = processor;
		this.definition = definition;
		this.results = results;
	}

	@Override
	public void execute() {
		// The caller passes a one-slot holder because execute returns nothing; only index 0 is
		// written, so the array needs at least one element.
		results[0] = processor.process(definition);
	}
}

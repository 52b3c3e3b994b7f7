/*
 * Base for code generators that write container values: it keeps the adapter used to view an entry
 * as a ContainerSpec and refuses construction without one.
 */
package t3.utils.codegen;

import t3.utils.values.containers.ContainerAdapter;
import t3.utils.bson2.containers.ContainerSpec;
import t3.utils.bson2.format.writer.ValueWriter;

public abstract class ContainerCodeGen extends ValueCodeGen {
	private ContainerAdapter containerAdapter;
	final CodeWriterFacade owner;
	public ContainerCodeGen(CodeWriterFacade owner, ValueWriter valueWriter, ContainerAdapter containerAdapter) {
		super(owner, valueWriter);
		this.owner = owner;
		if (containerAdapter == null) {
			throw new RuntimeException("no container adapter exists for " + this.getClass());
		}
		this.containerAdapter = containerAdapter;
	}
	/**
	 * The constructor check guarantees containerAdapter is non-null here.
	 */
	protected ContainerSpec adapt(Object entry) { return containerAdapter.getContainer(entry); }
}

/*
 * Holds a SourceObject archive as a DefaultState whose getType always returns a fixed BSON archive
 * import tag.
 */
package app.task;

import t3.utils.state.DefaultState;

class BsonArchiveTaskDescriptor extends DefaultState {
	final SourceObject archive;
	BsonArchiveTaskDescriptor(SourceObject archive) {
		this.archive = archive;
	}
	@Override public String getType() { return "BSONArchiveImportTask"; }
}

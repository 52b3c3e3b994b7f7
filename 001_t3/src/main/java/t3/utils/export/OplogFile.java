/*
 * Represents an oplog entry of a dump as a DumpFile treated as a folder with no collection or file
 * name. The compressed flag comes from FileUtils.isCompressed on the same path that the base
 * constructor checks, so its mismatch warning cannot fire.
 */
package t3.utils.export;

import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import t3.utils.FileUtils;

/**
 * Dump entry for an oplog file.
 */
public class OplogFile extends DumpFile {
	
	public OplogFile(Path baseDir, String collectionName, Path path) {
		super(baseDir, collectionName, "", FileUtils.isCompressed(path), false,path);
		Logger.debug("Found oplog entry at: " + getPath());
	}
	
	@Override
	public Path getDatabasePath() {
		// An oplog entry has no collection folder to resolve against baseDir.
		throw new UnsupportedOperationException("oplog has no database path");
	}
	
	@Override
	public boolean hasCollectionName() {
		return false;
	}

	
	@Override
	public boolean hasFileName() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public String toString() {
		return "Oplog: " + getPath();
	}

	
	/**
	 * Every name getter and setter here throws, so callers can check hasCollectionName or
	 * hasFileName first.
	 */
	@Override
	public String getDecodedName() {
		throw new UnsupportedOperationException("oplog entry");
	}

	@Override
	public String getExportName() {
		throw new UnsupportedOperationException("oplog entry");
	}

	@Override
	public void setExportName(String exportName) {
		throw new UnsupportedOperationException("oplog entry");
	}

	@Override
	public void setDecodedName(String decodedName) {
		throw new UnsupportedOperationException("oplog entry");
	}
	
}

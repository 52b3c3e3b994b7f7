package t3.utils.connman.storage;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Reads and writes the file format of a connection list.
 */
public interface ConnectionCodec {

	/** The connections held by the file contents. */
	List parse(byte[] bytes) throws IOException;

	/** File contents holding the connections and the storage info. */
	byte[] encode(Collection connections, byte[] storageInfo) throws IOException;

	/** The storage info held by the file contents, null if there is none. */
	byte[] decode(byte[] bytes) throws IOException;
}

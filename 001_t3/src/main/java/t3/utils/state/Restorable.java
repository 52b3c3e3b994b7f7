package t3.utils.state;

/**
 * A tab whose state is saved with the session and restored from it.
 */
public interface Restorable extends ArchiveMessage {
}

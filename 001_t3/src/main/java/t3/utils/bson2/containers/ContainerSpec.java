package t3.utils.bson2.containers;

/**
 * The items of a container, in order: the entries of a document or map, the elements of a list.
 */
public interface ContainerSpec extends Iterable<Object> {

	/**
	 * The number of entries or elements the container holds.
	 */
	int size();
}

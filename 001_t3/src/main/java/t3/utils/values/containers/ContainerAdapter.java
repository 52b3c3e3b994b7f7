package t3.utils.values.containers;

import t3.utils.bson2.containers.ContainerSpec;

/**
 * Presents one kind of container object as a {@link ContainerSpec}.
 */
public interface ContainerAdapter {

	/**
	 * The argument is an object of the kind this adapter handles.
	 */
	ContainerSpec getContainer(Object container);
}

package t3.utils.explain.render;

/**
 * Fills a picture area with the nodes of a plan.
 */
public abstract class ListContainer extends ContainerNode {

    /**
     * The nodes are added to the given area, not to this container.
     */
    public abstract void populate(ContainerNode area);
}

/*
 * An empty container node that adds nothing to ContainerNode and serves as the root container for
 * canvas rendering.
 */
package t3.utils.n.a.canvas;

import t3.utils.explain.render.ContainerNode;

public class CanvasNode extends ContainerNode
{
}

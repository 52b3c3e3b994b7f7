/*
 * An abstract node with only a parent-taking constructor, adding nothing to Node.
 */
package t3.utils.n.a.labels;

import t3.utils.explain.render.Node;

public abstract class SpacerNode extends Node
{
  protected SpacerNode(Node parent)
  { super(parent);
  }  
}

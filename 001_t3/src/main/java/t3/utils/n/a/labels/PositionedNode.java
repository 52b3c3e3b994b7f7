/*
 * An abstract node that reaches the explain result through its context; getOffset returns the root
 * stage's time in milliseconds.
 */
package t3.utils.n.a.labels;

import app.utils.queryplan.ExplainResult;
import t3.utils.explain.render.Node;

public abstract class PositionedNode extends Node
{
  protected PositionedNode(Node parent)
  { super(parent);
  }

  public ExplainResult getRoot()
  { return getContext().getRoot();
  }

  public long getOffset()
  { return getRoot().getRootStage().getTimeMillis();
  }
}

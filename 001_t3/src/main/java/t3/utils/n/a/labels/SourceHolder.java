/*
 * An abstract node holding a TemplatedView source that only subclasses and this package can read
 * or set.
 */
package t3.utils.n.a.labels;

import app.utils.queryplan.TemplatedView;
import t3.utils.explain.render.Node;

public abstract class SourceHolder extends Node
{
  protected SourceHolder(Node parent)
  { super(parent);
  }
  
  private TemplatedView source;

  protected TemplatedView getSource()
  { return source;
  }

  protected void setSource(TemplatedView v)
  { source = v;
  }
}

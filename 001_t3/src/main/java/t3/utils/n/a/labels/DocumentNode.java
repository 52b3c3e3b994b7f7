/*
 * An abstract node holding a StageView that subclasses set and ScrollCanvas reads to build its
 * JSON menu item.
 */
package t3.utils.n.a.labels;

import app.utils.queryplan.StageView;
import t3.utils.explain.render.Node;

public abstract class DocumentNode extends Node
{
  protected DocumentNode(Node parent)
  { super(parent);
  }
  
  private StageView document;

  public StageView getDocument()
  { return document;
  }

  protected void setDocument(StageView d)
  { document = d;
  }
}

package t3.utils.n.a.labels;

import t3.utils.explain.render.Node;

/**
 * Holds the label text; CountLabel and DurationLabel set it from formatted values.
 */
public abstract class TextLabel extends Node
{

  protected TextLabel(Node parent)
  { super(parent);
  }

  private String text;
  
  /**
   * Returns text of node
   * @return the text to draw
   **/
  protected String getText()
  { return text;
  }

  /**
   * Sets node label text
   * @param s the new text
   **/
  protected void setText(String s)
  { text = s;
  }
  
}

/*
 * Creates every concrete canvas node and painter for the explain renderer, passing each new object
 * through the inherited attach call and casting the result back to its concrete type. The
 * overrides of FactoryBase map each abstract creation method onto one concrete creator, so generic
 * rendering code that asks for a document node receives a RowNode. Node creators take the parent
 * node, while the canvas node, list node and painter are created without one.
 */
package t3.utils.n.a.canvas;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.render.ContainerNode;
import t3.utils.explain.render.FactoryBase;
import t3.utils.explain.render.ListContainer;
import t3.utils.explain.render.Node;
import t3.utils.explain.render.Painter;
import t3.utils.explain.render.ScrollBase;
import t3.utils.queryplan.render.TextWriter;
import t3.utils.explain.render.canvas.nodes.CountNode;
import t3.utils.explain.render.canvas.nodes.DurationNode;
import t3.utils.explain.render.canvas.nodes.ElementNode;
import t3.utils.explain.render.canvas.nodes.HeadingNode;
import t3.utils.explain.render.canvas.nodes.ImageNode;
import t3.utils.explain.render.canvas.nodes.LabelNode;
import t3.utils.explain.render.canvas.nodes.RowNode;
import t3.utils.explain.render.canvas.nodes.ShapeNode;
import t3.utils.explain.render.canvas.nodes.TextNode;
import t3.utils.n.a.labels.BaseNode;
import t3.utils.n.a.labels.CountLabel;
import t3.utils.n.a.labels.DocumentNode;
import t3.utils.n.a.labels.DurationLabel;
import t3.utils.n.a.labels.GroupNode;
import t3.utils.n.a.labels.PositionedNode;
import t3.utils.n.a.labels.SourceHolder;
import t3.utils.n.a.labels.SpacerNode;
import t3.utils.n.a.labels.TextLabel;

public class NodeFactory extends FactoryBase
{

  public NodeFactory(TextWriter context)
  { super(context);
  }

  /**
   * The scroll canvas is the only product built on an SWT parent composite rather than a parent
   * node.
   */
  public ScrollCanvas createScrollCanvas(Composite parent)
  { return (ScrollCanvas)attach(new ScrollCanvas(parent));
  }
  
  public SnapshotPainter createSnapshotPainter()
  { return (SnapshotPainter)attach(new SnapshotPainter());
  }
  
  public CanvasNode createCanvasNode()
  { return (CanvasNode)attach(new CanvasNode());
  }
  
  public ResultListNode createResultListNode()
  { return (ResultListNode)attach(new ResultListNode());
  }
  
  public ShapeNode createShapeNode(Node parent)
  { return (ShapeNode)attach(new ShapeNode(parent));
  }
  
  public CountNode createCountNode(Node parent)
  { return (CountNode)attach(new CountNode(parent));
  }
  
  public DurationNode createDurationNode(Node parent)
  { return (DurationNode)attach(new DurationNode(parent));
  }
  
  public TextNode createTextNode(Node parent)
  { return (TextNode)attach(new TextNode(parent));
  }

  public ImageNode createImageNode(Node parent)
  { return (ImageNode)attach(new ImageNode(parent));
  }

  public LabelNode createLabelNode(Node parent)
  { return (LabelNode)attach(new LabelNode(parent));
  }
  
  public ElementNode createElementNode(Node parent)
  { return (ElementNode)attach(new ElementNode(parent));
  }
  
  public HeadingNode createHeadingNode(Node parent)
  { return (HeadingNode)attach(new HeadingNode(parent));
  }
  
  public RowNode createRowNode(Node parent)
  { return (RowNode)attach(new RowNode(parent));
  }

  /**
   * Each override returns a concrete node as the abstract type the base factory declares, so
   * RowNode must stay a DocumentNode, HeadingNode a PositionedNode, and so on for the pairs below.
   */
  @Override
  public DocumentNode createDocumentNode(Node parent)
  { return createRowNode(parent);
  }

  @Override
  public PositionedNode createPositionedNode(Node parent)
  { return createHeadingNode(parent);
  }

  @Override
  public GroupNode createGroupNode(Node parent)
  { return createElementNode(parent);
  }

  @Override
  public TextLabel createTextLabelNode(Node parent)
  { return createLabelNode(parent);
  }

  @Override
  public SourceHolder createSourceNode(Node parent)
  { return createImageNode(parent);
  }

  @Override
  public SpacerNode createSpacerNode(Node parent)
  { return createTextNode(parent);
  }

  @Override
  public DurationLabel createDurationLabelNode(Node parent)
  { return createDurationNode(parent);
  }

  @Override
  public CountLabel createCountLabelNode(Node parent)
  { return createCountNode(parent);
  }

  @Override
  public BaseNode createBaseNode(Node parent)
  { return createShapeNode(parent);
  }

  /**
   * SnapshotPainter.beginPainting casts the context's layout to CanvasNode, so the layout it reads
   * is expected to be of this type.
   */
  @Override
  public ContainerNode createContainer()
  { return createCanvasNode();
  }

  @Override
  public Painter createPainter()
  { return createSnapshotPainter();
  }
  
  @Override
  public ListContainer createListContainer()
  { return createResultListNode();
  }
  
  /**
   * ScrollCanvas is the concrete scroll base; DrawingContext and SnapshotPainter cast the
   * context's canvas back to it.
   */
  @Override
  public ScrollBase createScrollBase(Composite parent)
  { return createScrollCanvas(parent);
  }
  
}

/*
 * Writes a path as a rootType node followed by one Element node per element, each holding a name
 * and an optional type. Reading rebuilds the path step by step, interning a root from rootType and
 * then extending it for each Element. For that to work, rootType must come first and the elements
 * must arrive in order.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

import app.utils.document.FieldType;
import t3.utils.VersionedStep;

public class ViewLevelPathMarshaller implements VersionedStep {
  public static final Integer VERSION = 1;

  protected ViewLevelPathMarshaller() {
  }

  public boolean readFields(ViewLevelPathHolder inst, String attName, HierarchicalStreamReader reader, UnmarshallingContext context) {
    switch (attName) {
      case "rootType":
        // Replaces whatever path the holder had with a fresh root of the read type.
        inst.path = ViewLevelPath.rootOf((FieldType) context.convertAnother(inst, FieldType.class));
        break;
      case "Element": {
        reader.moveDown();
        String elementName = reader.getValue();
        reader.moveUp();
        FieldType elementType = null;
        if (reader.hasMoreChildren()) {
          reader.moveDown();
          elementType = (FieldType) context.convertAnother(inst, FieldType.class);
          reader.moveUp();
        }
        // If no rootType came first, inst.path is still null. Interning with a null parent and a
        // name then fails in init: NullPointerException when the type is absent,
        // IllegalArgumentException otherwise.
        inst.path = ViewLevelPath.extendWithType(inst.path, elementName, elementType);
      }
      break;
      default:
        // Unknown node names return false, leaving them to the caller.
        return false;

    }

    return true;
  }


  public void writeFields(ViewLevelPathHolder inst, HierarchicalStreamWriter writer, MarshallingContext context) {

    // init rejects a null root type, so in practice this node is always written.
    if (inst.path.getRootType() != null) {
      writer.startNode("rootType");
      context.convertAnother(inst.path.getRootType());
      writer.endNode();
    }

    for (PathElement s : (List<PathElement>) inst.path.elements()) {
      writer.startNode("Element");
      writer.startNode("name");
      context.convertAnother(s.name);
      writer.endNode();
      // Untyped elements omit the type node, and readFields then restores the type as null.
      if (s.type != null) {
        writer.startNode("type");
        context.convertAnother(s.type);
        writer.endNode();
      }
      writer.endNode();
    }
  }


  @Override
  public void writeField(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
    ViewLevelPathMarshaller.this.writeFields((ViewLevelPathHolder) o, writer, context);
  }


  @Override
  public boolean readField(Object o, String s, HierarchicalStreamReader reader, UnmarshallingContext unmarshallingContext) {
    return ViewLevelPathMarshaller.this.readFields((ViewLevelPathHolder) o, s, reader, unmarshallingContext);
  }
}

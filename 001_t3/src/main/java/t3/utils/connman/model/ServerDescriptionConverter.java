/*
 * Converts a DBServerDescription to and from XStream nodes. marshal writes the VERSION, host and
 * port children in that order, and unmarshal skips the first child and reads the rest by name into
 * a description that starts with the defaults.
 */
package t3.utils.connman.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.pmw.tinylog.Logger;

@SuppressWarnings("rawtypes")
public class ServerDescriptionConverter implements Converter {

  /**
   * The constructor is not public, so instances are created in this package or in subclasses, for
   * example by registerConverters in DBServerDescription.
   */
  protected ServerDescriptionConverter() {}

  @Override
  public void marshal(
      Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
    DBServerDescription d = (DBServerDescription) value;
    writer.startNode("VERSION");
    writer.setValue(DBServerDescription.version.toString());
    writer.endNode();
    writer.startNode("host");
    writer.setValue(d.getHost());
    writer.endNode();
    writer.startNode("port");
    context.convertAnother(d.getPort());
    writer.endNode();
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    DBServerDescription desc = new DBServerDescription();
    // skip the leading VERSION node
    reader.moveDown();
    reader.getValue();
    reader.moveUp();
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      switch (reader.getNodeName()) {
        case "host":
        case "serverHost":
          desc.setHost(reader.getValue());
          break;
        case "port":
        case "serverPort":
          try {
            // If the port cannot be read, the error is logged and the port stays at 27017; a
            // missing host node likewise leaves localhost.
            desc.setPort(((Integer) context.convertAnother(desc, Integer.class)).intValue());
          } catch (NumberFormatException e) {
            Logger.error(
                e,
                "While importing {0} with port value {1}",
                this.getClass(),
                reader.getValue());
          }
          break;
        case "isPreferred": // ignored
          break;
        default:
          Logger.debug(
              "Read unsupported value: {0}:{1}", reader.getNodeName(), reader.getValue());
          break;
      }
      reader.moveUp();
    }
    return desc;
  }

  @Override
  public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
    // Only the exact class matches, so subclasses such as ReplicaSetMember are not handled by this
    // converter.
    return type.equals(DBServerDescription.class);
  }
}

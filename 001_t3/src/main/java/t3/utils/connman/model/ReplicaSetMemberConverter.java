/*
 * Lets XStream save and load a replica set member in the same layout as a plain server
 * description. marshal writes VERSION, host and port child nodes. unmarshal skips the first child
 * and reads host and port, also under the names serverHost and serverPort, into a new server
 * description that it wraps in a member.
 */
package t3.utils.connman.model;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a replica set member like a plain server description (VERSION, host, port); the member
 * status is live information and is not saved.
 */
@SuppressWarnings("rawtypes")
public class ReplicaSetMemberConverter implements Converter {

  protected ReplicaSetMemberConverter() {}

  @Override
  public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
    ReplicaSetMember member = (ReplicaSetMember) value;
    writer.startNode("VERSION");
    writer.setValue(DBServerDescription.version.toString());
    writer.endNode();
    writer.startNode("host");
    writer.setValue(member.getHost());
    writer.endNode();
    writer.startNode("port");
    context.convertAnother(member.getPort());
    writer.endNode();
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    String host = null;
    Integer port = null;
    // skip the leading VERSION node
    reader.moveDown();
    // The first child is dropped without checking its name, so whatever node comes first is
    // ignored.
    reader.getValue();
    reader.moveUp();
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      switch (reader.getNodeName()) {
        case "host":
        case "serverHost":
          host = reader.getValue();
          break;
        case "port":
        case "serverPort":
          try {
            // A port that fails to parse is logged and left null, and then setPort is never
            // called.
            port = (Integer) context.convertAnother(null, Integer.class);
          } catch (NumberFormatException e) {
            Logger.error(e, "While importing {0} with port value {1}", this.getClass(), reader.getValue());
          }
          break;
        default:
          Logger.debug("Read unsupported value: {0}:{1}", reader.getNodeName(), reader.getValue());
          break;
      }
      reader.moveUp();
    }
    DBServerDescription desc = new DBServerDescription();
    // Only values found in the input are set; a missing host or port keeps what the no-argument
    // constructor gives.
    if (host != null) {
      desc.setHost(host);
    }
    if (port != null) {
      desc.setPort(port);
    }
    return new ReplicaSetMember(desc);
  }

  @Override
  public boolean canConvert(Class type) {
    // This is an exact class match, so subclasses of ReplicaSetMember are not handled by this
    // converter.
    return type.equals(ReplicaSetMember.class);
  }
}

/*
 * XStream converter for SqlConnection. marshal writes the base connection fields, then five child
 * nodes. unmarshalField reads nodes back by name into the connection held by the builder. Builders
 * come from createConnectionBuilder, which creates a SqlConnectionNode through createNode. The
 * node names written here must match the case labels below, or saved fields are silently skipped
 * on load.
 */
package t3.veltavio.connection;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import app.veltavio.SqlFormat;
import app.utils.connman.AbstractConnectionConverter;
import app.utils.connman.ConnectionBuilder;

public class SqlConnectionXmlConverter
extends AbstractConnectionConverter
{

  protected SqlConnectionXmlConverter()
  {
  }


  @Override
  public boolean canConvert(Class type)
  {
    // Exact class match: subclasses of SqlConnection are not claimed by this converter.
    return(type.equals(SqlConnection.class));
  }

  @Override
  public void marshal(Object source,HierarchicalStreamWriter writer,
  MarshallingContext context)
  {
    SqlConnection con = (SqlConnection) source;
    super.marshal(con, writer, context);

    // database is written as plain text with setValue, while the other four nodes go through
    // context.convertAnother.
    writer.startNode("database");
    writer.setValue(con.database);
    writer.endNode();

    writer.startNode("serviceName");
    context.convertAnother(con.serviceName);
    writer.endNode();

    writer.startNode("sqlFormat");
    context.convertAnother(con.format);
    writer.endNode();

    writer.startNode("role");
    context.convertAnother(con.role);
    writer.endNode();

    writer.startNode("customProperties");
    context.convertAnother(con.customOptions);
    writer.endNode();
  }



  @SuppressWarnings("unchecked")
  @Override
  protected boolean unmarshalField(String n,HierarchicalStreamReader reader,UnmarshallingContext context,
  ConnectionBuilder iState)
  {
    // Fields the base class recognises are consumed first; only the remaining names reach the
    // switch.
    if (super.unmarshalField(n,reader,context,iState))
    {
      return true;
    }

    // Every field is set on the builder's connection. For a SqlConnectionNode that is its one
    // SqlConnection instance.
    SqlConnection con = (SqlConnection) iState.getConnection();

    switch (n)
    {
      case "database":
      {
        con.database = reader.getValue();
        break;
      }
      case "serviceName":
      {
        con.serviceName = reader.getValue();
        break;
      }
      case "sqlFormat":
      {
        // The node text is mapped back to a format through SqlFormat.fromString.
        con.format = SqlFormat.fromString(reader.getValue());
        break;
      }
      case "role":
      {
        con.role = reader.getValue();
        break;
      }
      case "customProperties":
      {
        // The node's content is converted as a Map and replaces any earlier custom options.
        con.customOptions = (Map) context.convertAnother(context,
          Map.class);
        break;
      }
      // Returning false reports the node name as unhandled to the caller.
      default:
      {
        return false;
      }
    }

    return true;
  }



  protected SqlConnectionNode createNode(String n)
  {
    return new SqlConnectionNode(this,n);
  }



  /**
   * Routing through createNode lets a subclass supply its own node type.
   */
  @Override
  protected ConnectionBuilder createConnectionBuilder(String n)
  {
    return this.createNode(n);
  }

}

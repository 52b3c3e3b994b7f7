/*
 * Builder used while reading a saved SQL connection. It owns a single SqlConnection created with
 * the builder and returns that same instance from getConnection, so field-by-field reads all fill
 * one object. It also keeps its converter as the narrower SqlConnectionXmlConverter type.
 */
package t3.veltavio.connection;

import app.utils.connman.ConnectionBuilder;
import app.utils.connman.ConnectionNode;

public class SqlConnectionNode
extends ConnectionBuilder
{
  private final SqlConnection connectionState = new SqlConnection();
  final SqlConnectionXmlConverter xmlConverter;

  public SqlConnectionNode(SqlConnectionXmlConverter convert,String n)
  {
    super(convert,n);
    this.xmlConverter = convert;

  }



  @Override
  public ConnectionNode getConnection()
  {
    return this.connectionState;
  }

  @Override
  public void complete()
  {
    super.complete();


  }


}

/*
 * Export target for a collection, holding a CollectionKey of connection, database and collection
 * as its value. The accessors cast that value back to CollectionKey. Equality and hashing compare
 * the connection's info rather than the connection object. So two targets for the same database
 * and collection over connections with equal info count as equal.
 */
package t3.utils.export;

import java.util.Objects;

import t3.utils.CollectionKey;
import app.utils.connman.MongoConnection;

public final class CollectionTarget extends ExportTarget
{
  private CollectionTarget(CollectionKey coll)
  {
    super(coll);
  }

  public String getCollectionPath()
  {
    // Assumes the key's connection is a MongoConnection; any other type throws ClassCastException.
    return ((CollectionKey) this.value).connection.getConnectionInfo().toShortString();
  }

  public MongoConnection getCollection()
  {
    return ((CollectionKey) this.value).connection;
  }

  public String getDatabaseName()
  {
    return ((CollectionKey) this.value).database;
  }

  public String getCollectionName()
  {
    return ((CollectionKey) this.value).collection;
  }

  @Override
  public void describe(StringBuilder out)
  {
    out.append("Export to collection:\n");
    out.append("\t");
    out.append(toString());
    out.append("\n");
  }

  @Override
  public String toString()
  {
    // Database shop and collection orders give "shop.orders  @  " followed by the connection's
    // short string.
    return String.format("%s.%s", getDatabaseName(), getCollectionName())
      + "  @  " + getCollectionPath();
  }

  public static CollectionTarget of(CollectionKey coll)
  {
    return new CollectionTarget(coll);
  }

  public static CollectionTarget create(MongoConnection con, String db, String coll)
  {
    return of(new CollectionKey(con, db, coll));
  }

  @Override
  public int hashCode()
  {
    // Hashes the same three values that equals compares, so equal targets share a hash code.
    return Objects.hash(
      getCollection().getConnectionInfo(),
      getDatabaseName(),
      getCollectionName());
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof CollectionTarget
      && Objects.equals(this.getCollection().getConnectionInfo(), ((CollectionTarget) o).getCollection().getConnectionInfo())
      && Objects.equals(this.getDatabaseName(), ((CollectionTarget) o).getDatabaseName())
      && Objects.equals(this.getCollectionName(), ((CollectionTarget) o).getCollectionName());
  }
}

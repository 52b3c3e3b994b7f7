/*
 * Turns a database reference, either a driver DBRef or a BSON DB pointer, into a document with
 * "$ref", "$id" and optional "$db" keys. It then writes that document through writeValue like any
 * other document. Both input types are first reduced to collection, id and database.
 */
package t3.utils.bson;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.ValueFormat;
import t3.utils.codegen.ValueCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * DBRef entry type serializer
 */
class DbRefWriter extends ValueCodeGen
{
  final RubyValueWriter serializer;

  public DbRefWriter(RubyValueWriter serializer, ValueWriter format)
  {
    super(serializer, format);
    this.serializer = serializer;
  }

  @Override
  public void write(Object ref, StringBuilder out, ValueFormat format)
  {
    String db = null;
    String coll;
    Object id;

    if (ref instanceof com.mongodb.DBRef)
    {
      com.mongodb.DBRef dbref = (com.mongodb.DBRef) ref;
      coll = dbref.getCollectionName();
      id = dbref.getId();
      db = dbref.getDatabaseName();
    }
    else
    if (ref instanceof org.bson.BsonDbPointer)
    {
      org.bson.BsonDbPointer ptr = (org.bson.BsonDbPointer) ref;
      String ns = ptr.getNamespace();
      // Splits the namespace at the first dot only, so "shop.orders.items" gives database "shop"
      // and collection "orders.items". With no dot, the whole namespace is the collection and the
      // database stays null.
      if (ns.contains("."))
      {
        db = ns.substring(0, ns.indexOf('.'));
        coll = ns.substring(ns.indexOf('.') + 1);
      }
      else
      {
        coll = ns;
      }
      id = ptr.getId();
    }
    else
    {
      Logger.warn("Invalid DBRef serialization: " + ref);
      return;
    }

    Document dbref = new Document()
      .append("$ref", coll)
      .append("$id", id);

    // "$db" is added only when a database name is known, after "$ref" and "$id" in the document's
    // insertion order.
    if (db != null)
    {
      dbref.append("$db", db);
    }

    writeValue(dbref, out, format);
  }
}

/*
 * One cell value: the column it belongs to, the raw object read from JDBC, and a separate null
 * flag. Each asX accessor returns null when the flag is set or the object is null. Otherwise it
 * converts by the object's runtime class, and returns null for classes it does not handle.
 * asString and asBytes log failures and return null; asJson parses asString's output. toDate
 * leaves time conversion to the ConnectionContext.
 */
package t3.veltavio.schema;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.ConnectionContext;

public class Value
{
  private final Column column;
  private final Object value;
  private final boolean nullValue;

  /**
   * Either a true isNull or a null value makes every conversion return null.
   */
  public Value(Column column,Object value,boolean isNull)
  {
    this.column = column;
    this.value = value;
    this.nullValue = isNull;
  }

  public Column getColumn()
  {
    return column;
  }

  public Object getValue()
  {
    return this.value;
  }

  public boolean isNull()
  {
    return this.nullValue;
  }

  public ValueType getValueType()
  {
    // The kind comes from the column's declared type, not from the raw object's class.
    return getColumn().getValueType();
  }

  public String asString()
  {
    if (nullValue || value == null)
    {
      return null;
    }
    try
    {
      // Order matters. String, Clob and PGobject (matched by simple class name, so that class need
      // not be present) come first. Then byte[] as UTF-8, SQLXML and Timestamp, and anything else
      // falls to toString.
      if (value instanceof String)
      {
        return (String) value;
      }
      else if (value instanceof Clob)
      {
        // The whole character stream is read into memory and closed by the try block.
        try (Reader reader = ((Clob) value).getCharacterStream())
        {
          StringWriter out = new StringWriter();
          IOUtils.copy(reader,out);
          return out.toString();
        }
      }
      else if (value.getClass().getSimpleName().equals("PGobject"))
      {
        return value.toString();
      }
      else if (value instanceof byte[])
      {
        return new String((byte[]) value,"UTF-8");
      }
      else if (value instanceof SQLXML)
      {
        return ((SQLXML) value).getString();
      }
      else if (value instanceof Timestamp)
      {
        // Only the time of day is rendered.
        Timestamp stamp = (Timestamp) value;
        return new Time(stamp.getTime()).toString();
      }
      return value.toString();
    }
    catch (Exception e)
    {
      Logger.error(e);
      return null;
    }
  }

  public Boolean asBoolean()
  {
    if (nullValue || value == null)
    {
      return null;
    }
    if (value instanceof Boolean)
    {
      return (Boolean) value;
    }
    else if (value instanceof String)
    {
      // "0" gives false and "5" gives true. Non-numeric text such as "true" throws an uncaught
      // NumberFormatException.
      int v = Integer.parseInt((String) value);
      return v != 0;
    }
    return null;
  }

  public byte[] asBytes()
  {
    if (nullValue || value == null)
    {
      return null;
    }
    try
    {
      if (value instanceof byte[])
      {
        return (byte[]) value;
      }

      // Sixteen bytes, big-endian: the most significant half first, then the least.
      if (value instanceof UUID)
      {
        UUID uuid = (UUID) value;
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
      }
      else if (value instanceof Blob)
      {
        // The blob is read fully into memory.
        try (InputStream is = ((Blob) value).getBinaryStream())
        {
          return IOUtils.toByteArray(is);
        }
      }
    }
    catch (Exception e)
    {
      Logger.error(e);
      return null;
    }

    // Any other class, for example a String, yields null.
    return null;
  }

  public Double asDouble()
  {
    if (nullValue || value == null)
    {
      return null;
    }
    if (value instanceof Number)
    {
      return ((Number) value).doubleValue();
    }
    return null;
  }

  public Integer asInteger()
  {
    if (nullValue || value == null)
    {
      return null;
    }
    if (value instanceof Number)
    {
      // Narrowing follows Number.intValue: a Double 3.9 becomes 3, and a Long 4294967297 becomes
      // 1.
      return ((Number) value).intValue();
    }
    return null;
  }

  public Long asLong()
  {
    if (nullValue || value == null)
    {
      return null;
    }
    if (value instanceof Number)
    {
      return ((Number) value).longValue();
    }
    return null;
  }

  public JsonElement asJson()
  {
    // A parse failure is logged at warn level and null is returned instead of throwing.
    String buf = asString();
    try
    {
      return new JsonParser().parse(buf);
    }
    catch (Exception e)
    {
      Logger.warn(e);
    }
    return null;
  }

  public Date toDate(ConnectionContext context)
  {
    // An empty result from the context becomes null.
    return context.toInstant(this).map(Date::from).orElse(null);
  }

  public BigDecimal asBigDecimal()
  {
    if (nullValue || value == null)
    {
      return null;
    }
    if (value instanceof BigDecimal)
    {
      return (BigDecimal) value;
    }

    if (value instanceof Number)
    {
      // Going through toString keeps the decimal text: a Double 0.1 becomes exactly 0.1, not its
      // binary expansion.
      return new BigDecimal(value.toString());
    }

    return null;
  }

}

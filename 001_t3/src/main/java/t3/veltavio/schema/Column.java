/*
 * Describes one table column by name, JDBC type, database type name and precision. getValueType
 * derives the value kind on every call through inferValueType, rather than storing it.
 */
package t3.veltavio.schema;

import com.google.common.base.Strings;

public class Column
{
  private final String name;
  private final int precision;
  private final JdbcType sqlType;
  private final String typeName;

  public Column(String name,JdbcType sqlType,String typeName,int precision)
  {
    this.name = name;
    this.sqlType = sqlType;
    this.typeName = typeName;
    this.precision = precision;
  }

  public String getName()
  {
    return name;
  }

  public ValueType getValueType()
  {
    return inferValueType(sqlType,typeName,precision);
  }

  public JdbcType getSqlType()
  {
    return sqlType;
  }

  public int getPrecision()
  {
    return precision;
  }

  /**
   * Checked in order. A type name equal to "json" (any case) wins over the JDBC type. Then the
   * JDBC type switch decides. Only JDBC types not listed in the switch reach the name-based checks
   * at the end. A null schemaType makes the switch throw NullPointerException.
   */
  private static ValueType inferValueType(
    JdbcType schemaType,String typeName,Integer precision)
  {
    // For example, VARCHAR with type name "JSON" yields JSON, not STRING.
    if ("json".equalsIgnoreCase(typeName))
    {
      return ValueType.JSON;
    }

    switch (schemaType)
    {
      case STRUCT:
      case REF:
      case REF_CURSOR:
      case ARRAY:
      {
        return ValueType.JSON;
      }
      case SQLXML:
      {
        return ValueType.STRING;
      }
      case TIMESTAMP:
      case DATE:
      case TIMESTAMP_WITH_TIMEZONE:
      case TIMESTAMP_WITH_LOCAL_TIMEZONE:
      {
        return ValueType.TIMESTAMP;
      }
      // Both interval types are grouped with the small integer types as INT32.
      case INTERVAL_YEAR_TO_MONTH:
      case INTERVAL_DAY_TO_SECOND:
      case INTEGER:
      case TINYINT:
      case SMALLINT:
      {
        return ValueType.INT32;
      }
      case BIGINT:
      {
        return ValueType.INT64;
      }
      case ROWID:
      {
        return ValueType.INT64;
      }
      case BOOLEAN:
      case BIT:
      {
        return ValueType.BOOL;
      }
      case DOUBLE:
      case FLOAT:
      case REAL:
      case BINARY_FLOAT:
      case BINARY_DOUBLE:
      {
        return ValueType.DOUBLE;
      }

      // Precision arrives boxed from an int, so it is never null here. NUMERIC with precision 0
      // gives INT64; with precision 10 it gives DECIMAL.
      case NUMERIC:
      {
        // A non-positive precision is treated as an integral number.
        return precision != null && precision <= 0 ? ValueType.INT64 : ValueType
          .DECIMAL;
      }

      case DECIMAL:
      {
        return ValueType.DECIMAL;
      }
      case BINARY:
      case BLOB:
      case VARBINARY:
      case LONGVARBINARY:
      case BFILE:
      {
        return ValueType.BYTES;
      }
      case LONGNVARCHAR:
      case NVARCHAR:
      case NCHAR:
      case CHAR:
      case VARCHAR:
      case LONGVARCHAR:
      case TIME_WITH_TIMEZONE:
      case TIME:
      case CLOB:
      case NCLOB:
      {
        return ValueType.STRING;
      }
    }

    // Fallback by substring of the lower-cased type name. A null name becomes empty and ends as
    // STRING. For a JDBC type outside the switch, "uuid" gives BYTES and "jsonb" gives JSON.
    final String type = Strings.nullToEmpty(typeName).toLowerCase();
    if (type.contains("uuid"))
    {
      return ValueType.BYTES;
    }
    if (type.contains("json"))
    {
      return ValueType.JSON;
    }
    if (type.contains("xml"))
    {
    }

    return ValueType.STRING;
  }

}

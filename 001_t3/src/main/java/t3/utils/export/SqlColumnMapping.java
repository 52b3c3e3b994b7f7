/*
 * Holds the chosen SQL column name and type for one document field, and converts to and from a map
 * with "name" and "type" entries. The field constructor takes the type from the field's TypeCounts
 * attribute. Counts are sorted by frequency and the top type's recommended SqlType is used, or
 * JSON when the field has no counts.
 */
package t3.utils.export;

import com.google.common.base.Preconditions;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import t3.veltavio.tosql.SqlType;
import t3.utils.ConnectionConvertible;
import t3.utils.TextUtils;
import t3.utils.schemascan.TypeCounts;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public class SqlColumnMapping implements ConnectionConvertible
{
  public String name;

  public SqlType type;

  public SqlColumnMapping(DocumentField field)
  {
    Preconditions.checkNotNull(field);

    name = TextUtils.safeToString(field.getPath());
    // With counts 7 and 3 for two types, the type counted 7 times decides the column type.
    type = getMostFrequentType(field)
      .map(e -> SqlType.getRecommendedSqlTypeForFieldType(e.getKey()))
      .orElse(SqlType.JSON);
  }

  public SqlColumnMapping(String name, SqlType type)
  {
    this.name = name;
    this.type = type;
  }

  public SqlColumnMapping()
  {
  }

  /**
   * Gives each type's share of all counted values, most frequent first: counts 6 and 2 give 0.75
   * and 0.25. A field without counts gives an empty list.
   */
  public static List<Map.Entry<FieldType, Double>> getWeightedTypes(DocumentField field)
  {
    List<Map.Entry<FieldType, Long>> prioritized = getPrioritizedTypes(field);
    long sum = prioritized.stream().mapToLong(Map.Entry::getValue).sum();
    return prioritized.stream().<Map.Entry<FieldType, Double>>map(x -> new AbstractMap.SimpleEntry<>(x.getKey(), (double) x.getValue() / sum)).collect(Collectors.toList());
  }

  private static List<Map.Entry<FieldType, Long>> getPrioritizedTypes(DocumentField field)
  {
    return field.findAttribute(TypeCounts.class)
      .map(x->x.counts.entrySet().stream()
          .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
          .collect(Collectors.toList()))
      .orElseGet(ArrayList::new);
  }

  private static Optional<Map.Entry<FieldType, Long>> getMostFrequentType(DocumentField field)
  {
    return getPrioritizedTypes(field).stream().findFirst();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SqlColumnMapping that = (SqlColumnMapping) o;
    return Objects.equals(name, that.name) &&
      type == that.type;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, type);
  }

  public Map toMap()
  {
    Map<String, Object> ret = new HashMap<>();
    ret.put("name", name);
    // Stores the enum constant name, which fromMap turns back with valueOf; a null type throws
    // here.
    ret.put("type", type.name());
    return ret;
  }

  public static SqlColumnMapping fromMap(Map map)
  {
    String name = (String) map.get("name");
    // A missing or unknown type name makes valueOf throw, so no mapping is built.
    SqlType type = SqlType.valueOf((String) map.get("type"));
    return new SqlColumnMapping(name, type);
  }
}

/*
 * Lists the profiler operation types, each tied to the lowercase name that toString returns and
 * fromString matches.
 */
package t3.utils.appprops;

/** MongoDB operation types */
public enum ProfilerOpType
{
  OP_NONE("none"),
  OP_UPDATE("update"),
  OP_INSERT("insert"),
  OP_QUERY("query"),
  OP_GETMORE("getmore"),
  OP_REMOVE("remove"),
  OP_KILLCURSORS("killcursors"),
  OP_SLOW("slow"),
  OP_ALL("all");

  public final String name;

  ProfilerOpType(String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    return name;
  }

  /**
   * Matches the name exactly and case-sensitively: "update" gives OP_UPDATE, while "Update", an
   * unknown name or null all give null, not OP_NONE.
   */
  static protected ProfilerOpType fromString(String name)
  {
    if (name == null)
      return null;
    for (ProfilerOpType item : ProfilerOpType.values()) {
      if (name.compareTo(item.name) == 0)
        return item;
    }
    return null;
  }
}

/*
 * Base for export destinations, wrapping one value that decides equality. Two targets are equal
 * only when they are the same class and their values are equal, with two null values counting as
 * equal.
 */
package t3.utils.export;

public abstract class ExportTarget
{
  protected final Object value;

  protected ExportTarget(Object value)
  {
    this.value = value;
  }

  public Object getValue()
  {
    return value;
  }

  @Override
  public String toString()
  {
    // Throws NullPointerException when the value is null; getLabel inherits this unless a subclass
    // overrides it.
    return value.toString();
  }

  public String getLabel()
  {
    return toString();
  }

  public abstract void describe(StringBuilder out);

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ExportTarget other = (ExportTarget) o;

    return value != null ? value.equals(other.value) : other.value == null;

  }

  @Override
  public int hashCode()
  {
    return value != null ? value.hashCode() : 0;
  }
}

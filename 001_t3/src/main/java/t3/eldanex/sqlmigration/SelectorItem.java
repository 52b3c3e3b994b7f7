package t3.eldanex.sqlmigration;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.veltavio.QualifiedName;

/**
 * Represents a dataset that appears as an item in a dataset selector combo
 *
 */
class SelectorItem
{
  final boolean isOther;
  final QualifiedName dataset;

  /**
   * Three kinds of item: a dataset (isOther false, dataset set), blank (both unset) and "other"
   * (isOther true, no dataset).
   */
  private SelectorItem(boolean isOther, QualifiedName dataset)
  {
    this.isOther = isOther;
    this.dataset = dataset;
  }

  /**
   *
   * @param dataset
   * @return a SelectorItem that contains the given dataset
   */
  public static SelectorItem of(QualifiedName dataset)
  {
    return new SelectorItem(false, dataset);
  }

  /**
   *
   *
   * @return a SelectorItem with a null dataset. Intended for use when a combo is
   *         empty
   */
  public static SelectorItem createNullItem()
  {
    return new SelectorItem(false, null);
  }

  /**
   * @return a SelectorItem that signifies that a user wishes to select a
   *         dataset that isn't currently listed.
   */
  public static SelectorItem createOtherItem()
  {
    return new SelectorItem(true, null);
  }

  /**
   * @return the String that this item displays in the selector
   */
  public String getLabel()
  {
    if (isOther)
    {
      return "other";
    }
    else
    {
      // The blank item shows an empty label.
      if (dataset == null)
        return "";
      return dataset.getQualifiedName();
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    SelectorItem other = (SelectorItem) obj;
    // Equality covers both fields, so the blank item and "other" never match each other.
    return new EqualsBuilder().append(isOther, other.isOther).append(dataset, other.dataset).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(17, 37).append(isOther).append(dataset).toHashCode();
  }

}

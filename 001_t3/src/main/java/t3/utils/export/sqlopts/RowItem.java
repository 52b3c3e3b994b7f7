package t3.utils.export.sqlopts;

/**
 * Contract for a table row: the label it shows, and whether the row may be edited or removed.
 */
public interface RowItem {
   public String getLabel();
   public boolean isEditable();
   public boolean isRemovable();
}

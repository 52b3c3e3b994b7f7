/*
 * Adds a display label on top of a field's type and name.
 */
package t3.veltavio.settings;

public interface ExtendedFieldInfo extends FieldInfo {
    String getLabel();
}

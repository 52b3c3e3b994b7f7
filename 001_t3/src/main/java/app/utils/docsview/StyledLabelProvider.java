/*
 * Loads one small icon per document field type once, when the class is first initialised, and
 * keeps them in static fields shared by every subclass. All icons except the collection one are
 * read through ImageCache from the icon directory the ThemeManager reports; the collection icon
 * comes from the IconRegistry. iconFor turns a FieldType into one of these images and falls back
 * to a generic icon, so a label provider built on this class can show a type marker beside each
 * value.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

public abstract class StyledLabelProvider extends ColumnLabelProvider {
  protected static Image collectionIcon = null;
  protected static Image objectIcon = null;
  protected static Image arrayIcon = null;
  protected static Image otherIcon = null;
  protected static Image placeholderIcon = null;
  protected static Image binaryIcon = null;
  protected static Image boolIcon = null;
  protected static Image codeIcon = null;
  protected static Image codeWithScopeIcon = null;
  protected static Image dateIcon = null;
  protected static Image objectIdIcon = null;
  protected static Image numberIcon = null;
  protected static Image int32Icon = null;
  protected static Image int64Icon = null;
  protected static Image decimalIcon = null;
  protected static Image refIcon = null;
  protected static Image stringIcon = null;
  protected static Image symbolIcon = null;
  protected static Image timeIcon = null;
  protected static Image regexIcon = null;
  protected static Image minKeyIcon = null;
  protected static Image maxKeyIcon = null;

  static {

    // The prefix is read only once, inside the static initialiser, so these images keep the theme
    // that was active when the class was first loaded.
    String typesPrefix = ThemeManager.instance.getTypeIconPath();
    collectionIcon = IconRegistry.getIcon(IconKey.Collection);
    otherIcon = ImageCache.getImage(typesPrefix + "tree-type-other-12.png");
    objectIcon = ImageCache.getImage(typesPrefix + "tree-type-object-12.png");
    arrayIcon = ImageCache.getImage(typesPrefix + "tree-type-array-12.png");
    binaryIcon = ImageCache.getImage(typesPrefix + "tree-type-binary-12.png");
    boolIcon = ImageCache.getImage(typesPrefix + "tree-type-bool-12.png");
    codeIcon = ImageCache.getImage(typesPrefix + "tree-type-code-12.png");
    codeWithScopeIcon = ImageCache.getImage(typesPrefix + "tree-type-code-plus-12.png");
    dateIcon = ImageCache.getImage(typesPrefix + "tree-type-date-12.png");
    objectIdIcon = ImageCache.getImage(typesPrefix + "tree-type-id-12.png");
    numberIcon = ImageCache.getImage(typesPrefix + "tree-type-number-12.png");
    int32Icon = ImageCache.getImage(typesPrefix + "tree-type-int32-12.png");
    int64Icon = ImageCache.getImage(typesPrefix + "tree-type-int64-12.png");
    decimalIcon = ImageCache.getImage(typesPrefix + "tree-type-dec128-12.png");
    refIcon = ImageCache.getImage(typesPrefix + "tree-type-ref-12.png");
    stringIcon = ImageCache.getImage(typesPrefix + "tree-type-string-12.png");
    symbolIcon = ImageCache.getImage(typesPrefix + "tree-type-symbol-12.png");
    timeIcon = ImageCache.getImage(typesPrefix + "tree-type-time-12.png");
    regexIcon = ImageCache.getImage(typesPrefix + "tree-type-regex-12.png");
    minKeyIcon = ImageCache.getImage(typesPrefix + "tree-type-minkey-12.png");
    maxKeyIcon = ImageCache.getImage(typesPrefix + "tree-type-maxkey-12.png");
  }

  /**
   * Maps each field type to its icon with a plain switch. DOCUMENT and OBJECT both give
   * objectIcon. A null type throws NullPointerException, because switching on a null enum does.
   */
  public static Image iconFor(FieldType type) {
    switch (type) {
      case ARRAY:
        return arrayIcon;
      case BINARY:
        return binaryIcon;
      case BOOLEAN:
        return boolIcon;
      case CODE:
        return codeIcon;
      case CODE_WITH_SCOPE:
        return codeWithScopeIcon;
      case DATE:
        return dateIcon;
      case DOCUMENT:
        return objectIcon;
      case NUMBER:
        return numberIcon;
      case NUMBER_INT:
        return int32Icon;
      case NUMBER_LONG:
        return int64Icon;
      case NUMBER_DECIMAL:
        return decimalIcon;
      case OBJECT_ID:
        return objectIdIcon;
      case OBJECT:
        return objectIcon;
      case STRING:
        return stringIcon;
      case SYMBOL:
        return symbolIcon;
      case TIMESTAMP:
        return timeIcon;
      case DBREF:
        return refIcon;
      case REGEX:
        return regexIcon;
      case COLLECTION:
        return collectionIcon;
      case MIN_KEY:
        return minKeyIcon;
      case MAX_KEY:
        return maxKeyIcon;

    }
    // Reached for every constant without a case above. For example, FieldType.UNKNOWN, the root
    // type used by ViewLevelPath, gets otherIcon here.
    return otherIcon;
  }

}

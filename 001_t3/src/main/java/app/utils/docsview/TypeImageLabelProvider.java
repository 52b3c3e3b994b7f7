/*
 * Base class for table column label providers, holding one SWT image per document field type. The
 * images are fetched once, in a static initializer, from ImageCache and IconRegistry using the
 * current theme's type-icon directory. imageFor then picks one image with a switch over FieldType.
 * Subclasses inherit both the protected static images and the lookup. Unlike TreeTypeIcons, the
 * lookup returns the image itself rather than an Optional, and it does not accept null.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.ThemeManager;

public abstract class TypeImageLabelProvider extends ColumnLabelProvider {

    /**
     * Icons used for value types in table views
     */
    protected static Image tableCollectionImage = null;
    protected static Image tableObjectImage   = null;  // Also Document
    protected static Image tableArrayImage    = null;
    /**
     * tableOtherImage is the fallback that imageFor returns for every type without a dedicated
     * case.
     */
    protected static Image tableOtherImage    = null;
    protected static Image tableBinaryImage   = null;
    protected static Image tableBoolImage     = null;
    protected static Image tableCodeImage     = null;
    protected static Image tableCodeWithScopeImage = null;
    protected static Image tableDateImage     = null;
    protected static Image tableObjectIdImage = null;
    protected static Image tableNumberImage   = null;
    protected static Image tableInt32Image    = null;
    protected static Image tableInt64Image    = null;
    protected static Image tableDec128Image   = null;
    protected static Image tableRefImage      = null;
    protected static Image tableStringImage   = null;
    protected static Image tableSymbolImage   = null;
    protected static Image tableTimeImage     = null;
    protected static Image tableRegexImage    = null;
    protected static Image tableMinKeyImage   = null;
    protected static Image tableMaxKeyImage   = null;

    static {

      // The theme directory is read once, so these images stay fixed for the class's lifetime
      // unless a subclass reassigns the protected fields. File names are appended directly, so the
      // prefix must end with a separator.
      String typeIconPath = ThemeManager.instance.getTypeIconPath();

      // The collection image comes from IconRegistry rather than the theme directory, as the
      // collection path does in TreeTypeIcons.
      tableCollectionImage  = IconRegistry.getIcon(IconKey.Collection);
      tableOtherImage       = ImageCache.getImage( typeIconPath + "table-type-other-12.png" );
      tableObjectImage      = ImageCache.getImage( typeIconPath + "table-type-object-12.png" );
      tableArrayImage       = ImageCache.getImage( typeIconPath + "table-type-array-12.png" );
      tableBinaryImage      = ImageCache.getImage( typeIconPath + "table-type-binary-12.png" );
      tableBoolImage        = ImageCache.getImage( typeIconPath + "table-type-bool-12.png" );
      tableCodeImage        = ImageCache.getImage( typeIconPath + "table-type-code-12.png" );
      tableCodeWithScopeImage
                            = ImageCache.getImage( typeIconPath + "table-type-code-plus-12.png" );
      tableDateImage        = ImageCache.getImage( typeIconPath + "table-type-date-12.png" );
      tableObjectIdImage    = ImageCache.getImage( typeIconPath + "table-type-id-12.png" );
      tableNumberImage      = ImageCache.getImage( typeIconPath + "table-type-number-12.png" );
      tableInt32Image       = ImageCache.getImage( typeIconPath + "table-type-int32-12.png" );
      tableInt64Image       = ImageCache.getImage( typeIconPath + "table-type-int64-12.png" );
      tableDec128Image      = ImageCache.getImage( typeIconPath + "table-type-dec128-12.png" );
      tableRefImage         = ImageCache.getImage( typeIconPath + "table-type-ref-12.png" );
      tableStringImage      = ImageCache.getImage( typeIconPath + "table-type-string-12.png" );
      tableSymbolImage      = ImageCache.getImage( typeIconPath + "table-type-symbol-12.png" );
      tableTimeImage        = ImageCache.getImage( typeIconPath + "table-type-time-12.png" );
      tableRegexImage       = ImageCache.getImage( typeIconPath + "table-type-regex-12.png" );
      tableMinKeyImage      = ImageCache.getImage( typeIconPath + "table-type-minkey-12.png" );
      tableMaxKeyImage      = ImageCache.getImage( typeIconPath + "table-type-maxkey-12.png" );
    }


    /**
     * type must not be null, because switching on a null enum reference throws
     * NullPointerException. Every other value returns one of the static images.
     */
    public static Image imageFor( FieldType type ) {
        switch ( type ) {
            case COLLECTION: return tableCollectionImage;
            // DOCUMENT falls through to share OBJECT's image.
            case DOCUMENT:
            case OBJECT:     return tableObjectImage;
            case ARRAY:      return tableArrayImage;
            case BOOLEAN:    return tableBoolImage;
            case BINARY:     return tableBinaryImage;
            case CODE:       return tableCodeImage;
            case CODE_WITH_SCOPE:
                             return tableCodeWithScopeImage;
            case DATE:       return tableDateImage;
            case OBJECT_ID:  return tableObjectIdImage;
            // NUMBER_INT, NUMBER_LONG and NUMBER_DECIMAL each have their own image, and NUMBER is
            // the generic number case.
            case NUMBER_INT: return tableInt32Image;
            case NUMBER_LONG: return tableInt64Image;
            case NUMBER_DECIMAL: return tableDec128Image;
            case NUMBER:     return tableNumberImage;
            case DBREF:      return tableRefImage;
            case STRING:     return tableStringImage;
            case SYMBOL:     return tableSymbolImage;
            case TIMESTAMP:  return tableTimeImage;
            case REGEX:      return tableRegexImage;
            case MIN_KEY:    return tableMinKeyImage;
            case MAX_KEY:    return tableMaxKeyImage;
          // Any FieldType value without a case above, such as OTHER or an unlisted type, gets
          // tableOtherImage.
          default:           return tableOtherImage;
        }
      }

}

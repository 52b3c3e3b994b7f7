/*
 * Maps document field types to icon resource paths for tree displays. The paths are built once, in
 * a static initializer, from the current theme's type-icon directory. Both public lookups go
 * through iconPathFor, so a given type always resolves to the same path. treeImageFor turns that
 * path into a JavaFX image through ImageCache, and treeBufferedImageFor turns it into an AWT
 * BufferedImage read from the class path.
 */
package app.utils.docsview;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.apache.mina.core.RuntimeIoException;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.ThemeManager;

public abstract class TreeTypeIcons {

  /**
   * Icon paths for field types in the document tree
   */
  protected static String collectionIconPath = null;
  protected static String objectIconPath   = null;
  protected static String arrayIconPath    = null;
  protected static String otherIconPath    = null;
  protected static String binaryIconPath   = null;
  protected static String boolIconPath     = null;
  protected static String codeIconPath     = null;
  protected static String codeWithScopeIconPath = null;
  protected static String dateIconPath     = null;
  protected static String objectIdIconPath = null;
  protected static String numberIconPath   = null;
  protected static String int32IconPath    = null;
  protected static String int64IconPath    = null;
  protected static String dec128IconPath   = null;
  protected static String refIconPath      = null;
  protected static String stringIconPath   = null;
  protected static String symbolIconPath   = null;
  protected static String timeIconPath     = null;
  protected static String regexIconPath    = null;
  protected static String minKeyIconPath   = null;
  protected static String maxKeyIconPath   = null;

  static {

    // The theme directory is read once, when the class is initialized. Each path below is this
    // prefix plus a fixed file name, so the prefix must end with a separator.
    String typeIconPath = ThemeManager.instance.getTypeIconPath();

    // The collection path comes from IconRegistry rather than the theme directory.
    collectionIconPath   = IconRegistry.getIconPath( IconKey.Collection );
    otherIconPath        = typeIconPath + "tree-type-other-12.png";
    objectIconPath       = typeIconPath + "tree-type-object-12.png";
    arrayIconPath        = typeIconPath + "tree-type-array-12.png";
    binaryIconPath       = typeIconPath + "tree-type-binary-12.png";
    boolIconPath         = typeIconPath + "tree-type-bool-12.png";
    codeIconPath         = typeIconPath + "tree-type-code-12.png";
    codeWithScopeIconPath = typeIconPath + "tree-type-code-plus-12.png";
    dateIconPath         = typeIconPath + "tree-type-date-12.png";
    objectIdIconPath     = typeIconPath + "tree-type-id-12.png";
    numberIconPath       = typeIconPath + "tree-type-number-12.png";
    int32IconPath        = typeIconPath + "tree-type-int32-12.png";
    int64IconPath        = typeIconPath + "tree-type-int64-12.png";
    dec128IconPath       = typeIconPath + "tree-type-dec128-12.png";
    refIconPath          = typeIconPath + "tree-type-ref-12.png";
    stringIconPath       = typeIconPath + "tree-type-string-12.png";
    symbolIconPath       = typeIconPath + "tree-type-symbol-12.png";
    timeIconPath         = typeIconPath + "tree-type-time-12.png";
    regexIconPath        = typeIconPath + "tree-type-regex-12.png";
    minKeyIconPath       = typeIconPath + "tree-type-minkey-12.png";
    maxKeyIconPath       = typeIconPath + "tree-type-maxkey-12.png";
  }


  /**
   * Returns a raw Optional that holds a String path. It is empty only for a null type, and any
   * type without its own case falls to the other icon.
   */
  private static Optional iconPathFor( FieldType type ) {
    if ( type == null ) return Optional.empty();

    switch ( type ) {
      case COLLECTION:   return Optional.of( collectionIconPath );
      // DOCUMENT falls through to share OBJECT's icon.
      case DOCUMENT:
      case OBJECT:       return Optional.of( objectIconPath );
      case ARRAY:        return Optional.of( arrayIconPath );
      case BOOLEAN:      return Optional.of( boolIconPath );
      case BINARY:       return Optional.of( binaryIconPath );
      case CODE:         return Optional.of( codeIconPath );
      case CODE_WITH_SCOPE:
                         return Optional.of( codeWithScopeIconPath );
      case DATE:         return Optional.of( dateIconPath );
      case OBJECT_ID:    return Optional.of( objectIdIconPath );
      // The sized number types get their own icons; for example, NUMBER_INT maps to int32IconPath,
      // while the generic NUMBER gets numberIconPath.
      case NUMBER_INT:   return Optional.of( int32IconPath );
      case NUMBER_LONG:  return Optional.of( int64IconPath );
      case NUMBER_DECIMAL: return Optional.of( dec128IconPath );
      case NUMBER:       return Optional.of( numberIconPath );
      case DBREF:        return Optional.of( refIconPath );
      case STRING:       return Optional.of( stringIconPath );
      case SYMBOL:       return Optional.of( symbolIconPath );
      case TIMESTAMP:    return Optional.of( timeIconPath );
      case REGEX:        return Optional.of( regexIconPath );
      case MIN_KEY:      return Optional.of( minKeyIconPath );
      case MAX_KEY:      return Optional.of( maxKeyIconPath );
      default:           return Optional.of( otherIconPath );
    }
  }


  /**
   * The raw Optional holds a JavaFX Image. A null type gives an empty Optional, and so does a null
   * from loadImage, because Optional.map turns a null result into empty.
   */
  public static Optional treeImageFor( FieldType type ) { //<Image>
    return iconPathFor( type ).map(
      path -> loadImage( (String) path ) );
  }

  public static Image loadImage( String path ) {
    return ImageCache.toJavaFxImage( path );
  }

  /**
   * Uses the same path lookup as treeImageFor but yields an AWT BufferedImage. Unlike
   * treeImageFor, a missing resource throws from loadBufferedImage instead of giving an empty
   * result.
   */
  public static Optional treeBufferedImageFor( FieldType type ) { //<BufferedImage>
    return iconPathFor( type ).map(
      path -> loadBufferedImage( (String) path ) );
  }

  public static BufferedImage loadBufferedImage( String path ) {
    // The path is resolved as a class-path resource name from the class loader root.
    // Try-with-resources closes the stream on every exit, including the throw below.
    try ( InputStream is = TreeTypeIcons.class.getClassLoader().getResourceAsStream( path ) ) {
      if ( is == null ) {
        // A missing resource is turned into an IOException so it takes the same log-and-rethrow
        // path as a read error.
        throw new IOException();
      }

      // ImageIO.read returns null when no installed reader recognises the data, and that null is
      // passed on to the caller.
      return ImageIO.read( is );
    }
    catch ( IOException ex ) {
      Logger.error( ex, "Could not load image at resource path '" + path + "'." );
      // The error is rethrown as an unchecked exception that wraps the cause, so callers of
      // treeBufferedImageFor see a RuntimeIoException rather than an empty Optional.
      throw new RuntimeIoException(
        "Could not load image at resource path '" + path + "'.", ex );
    }
  }

}

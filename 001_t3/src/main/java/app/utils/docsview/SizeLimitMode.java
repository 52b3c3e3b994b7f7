/*
 * Three field display modes, each pairing a label with a size limit. Only COMPACT has a nonzero
 * limit of 500, while OFF and FULL_VALUES both carry 0.
 */
package app.utils.docsview;

/**
 * Enumeration of all field content display modes
 */
public enum SizeLimitMode {
  OFF           ( "Off",           0   ),
  COMPACT       ( "Compact",       500 ),
  FULL_VALUES   ( "Full Values",     0 );

  private final String description;
  private final int sizeLimit;

  SizeLimitMode( String description, int sizeLimit ) {
      this.description = description;
      this.sizeLimit = sizeLimit;
  }

  public String getDescription() {
      return description;
  }

  public int getSizeLimit() {
    return sizeLimit;
}

  public boolean isOff() {
      // valueOf(OFF.name()) returns OFF itself, so each of these checks is a plain identity test.
      return this == valueOf( OFF.name() );
  }

  public boolean isCompact() {
    return this == valueOf( COMPACT.name() );
  }

  public boolean isFullValues() {
    return this == valueOf( FULL_VALUES.name() );
  }

}

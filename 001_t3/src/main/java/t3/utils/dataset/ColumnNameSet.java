/*
 * Collects the column names that belong to one DatasetDefinition owner, in a raw HashSet, so a
 * name added twice is kept once. Only code in the same package can create the set or add names.
 * Owner lookup, membership checks and the emptiness test are public.
 */
package t3.utils.dataset;

import java.util.HashSet;
import java.util.Set;

/**
 *   Accumulates names of columns belonging to an owner.
 */

public class ColumnNameSet {

  /** What the column names belong to. */
  final DatasetDefinition owner;

  final Set names = new HashSet();

  /*---------------------------------------------------------------------------
   | Constructor
   *---------------------------------------------------------------------------*/

  ColumnNameSet ( final DatasetDefinition p_owner )

  {
    this.owner = p_owner;
  }

  final void addName ( final String p_name ) {
    this.names.add ( p_name );
  }

  public DatasetDefinition getOwner() {
    return this.owner;
  }

  public boolean hasName ( final String p_name ) {
    return this.names.contains ( p_name );
  }

  public boolean isEmpty() {
    return this.names.isEmpty();
  }

}

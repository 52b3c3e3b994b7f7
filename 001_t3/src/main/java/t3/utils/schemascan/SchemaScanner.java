package t3.utils.schemascan;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import t3.utils.appprops.ScanSink;
import app.utils.connman.MongoConnection;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;

/**
 *  Base class of the schema scanners; also merges scanned documents
 *  into a tree of keys with counts of the field types found.
 */

public abstract class SchemaScanner {

  public boolean active = true;

  /**
   * The shown code never reads this value.
   */
  public int depthLimit = 0;

/*--------------------------------------------------------------------------
 |  abstract                                                        Public
 |
 |  Purpose:
 |    Scans the named collection/table of the given schema.
 *-------------------------------------------------------------------------*/

    public abstract void scanTable ( final MongoConnection  connection,
                                     final String       schemaName,
                                     final String       colName,
                                     final boolean      keepgoing,
                                     final ScanSession  session,
                                     final Collection   consumer,
                                     final int          sampleSize,
                                     final ScanSink     sink);

/*--------------------------------------------------------------------------
 |  abstract                                                        Public
 |
 |  Purpose:
 |    Scans the columns of the named collection/table and reports the
 |    result to the listener.
 *-------------------------------------------------------------------------*/

  public abstract void scanColumnsFiltered ( final MongoConnection    connection,
                                             final String         schemaName,
                                             final String         colName,
                                             final int            maxItems,
                                             final boolean        unpackTop,
                                             final SchemaScanListener accept);

/*--------------------------------------------------------------------------
 |  public                                                          Public
 |
 |  Purpose:
 |    Same as scanColumnsFiltered with unpackTop set to false.
 *-------------------------------------------------------------------------*/

  public void scanColumns ( final MongoConnection    connection,
                            final String         schemaName,
                            final String         colName,
                            final int            maxItems,
                            final SchemaScanListener accept)

  {
    scanColumnsFiltered ( connection, schemaName, colName, maxItems, false, accept );
  }

  /*--------------------------------------------------------------------------
   |  isActive                                                        Public
   |
   |  Purpose:  Determine whether the scan is still active.
   *-------------------------------------------------------------------------*/
  public boolean isActive() {
    // Returns the public field, which callers can change directly.
    return this.active;
  }

/*--------------------------------------------------------------------------
 |  static  buildTree, public
 |
 |  Purpose:
 |    Merge documents into a new tree, augmenting the details along the way.
 |
 |  Parameters:
 |    documents -- list of documents from which the metadata is extracted
 |    limited   -- TRUE to not unpack the contents of arrays
 |
 |  Return Value:
 |    Document -- built from scanning the documents. Contains metadata not data.
 *-------------------------------------------------------------------------*/

  public static RootDocument buildTree (  final Collection   documents,
                                       final boolean          limited)

  {
    final RootDocument keysDocument = new RootDocument();
    for ( final RootDocument doc2 : (Collection<RootDocument>)documents ) {
      // Each document is merged into the same tree, so counts add up across documents.
      mergeInto ( keysDocument, doc2, limited );
    }
    return keysDocument;
  }

/*--------------------------------------------------------------------------
 |  Method:  public
 |
 |  Purpose: Like buildTree, but stops once maxItems new nodes have been
 |     created in the tree.
 *-------------------------------------------------------------------------*/

  public static RootDocument buildTreeLimited (   final Collection   documents,
                                               final boolean          unpackTop,
                                               final int              maxItems )

  {
    final RootDocument tree = new RootDocument();
    final ScanLimit scanLimit = new ScanLimit();
    // A limit of zero or less still lets the first new node be created before the check stops the
    // merge.
    scanLimit.limit = maxItems;

    for ( final RootDocument doc2 : (Collection<RootDocument>)documents ) {
      mergeIntoCounted(tree,doc2,unpackTop,scanLimit);
      // Checked again here because mergeIntoCounted only returns early; without this the next
      // document would still be merged.
      if ( scanLimit.count >= maxItems )
        break;
    }
    return tree;
  }

/*---------------------------------------------------------------------------
 |  merge
 |
 |    Merge branches from one document into another, counting the field
 |  types as it goes.
 *---------------------------------------------------------------------------*/
  public static void mergeInto(final RootDocument target, final RootDocument src, final boolean unpackTop)      {
    // A null limit means no node cap.
    mergeIntoCounted ( target, src, unpackTop, null );
  }

  private static void mergeIntoCounted ( final RootDocument      target,
                                         final RootDocument      src,
                                         final boolean          unpackTop,
                                         final ScanLimit        scanLimit  )

  {
    // Fields are handled breadth-first as a queue: added at the tail, popped from the head.
    final LinkedList pending = new LinkedList();
    for ( final DocumentField df : (Iterable<DocumentField>)src.getChildren() ) {
      pending.addLast ( df );
    }

    while ( !pending.isEmpty() ) {
      final DocumentField item = (DocumentField)pending.pop();
      // The full key path is walked from the tree root, so nested fields land at the same depth as
      // in the source.
      final List keyChain = item.getPathSegments();

      /*---------------------------------------------------------------------
      |  First locate the existing path for this branch, if any
      *---------------------------------------------------------------------*/

      CollectionItem pathMatch = target;
      for ( final String traverseKey : (List<String>)keyChain ) {
        if ( pathMatch.hasChild(traverseKey) ) {
          pathMatch = (CollectionItem)pathMatch.getChild(traverseKey);
        } else {
          final CollectionItem createdItem = new CollectionItem ( pathMatch, traverseKey );
          pathMatch.append ( createdItem );
          pathMatch = createdItem;

          /*-------------------------------------------------------------------
          |  Check for column count limiter.
          *-------------------------------------------------------------------*/
          if ( scanLimit != null ) {
            scanLimit.count++;
            if ( scanLimit.count >= scanLimit.limit )
              return; }}}

      /*-----------------------------------------------------------------------
      |  At this point we've matched to the existing path. If there is none,
      |   then a new one was created. Accumulate the field type
      *-----------------------------------------------------------------------*/

      TypeCounts types = pathMatch.getContext ( TypeCounts.class, () -> { return new TypeCounts(); });
      // Counts start at 1 for a type seen for the first time.
      types.counts.compute(item.getFieldType(), (key,buildCnt) -> {
        return ( buildCnt == null ) ? 1L : buildCnt + 1; });

      /*-----------------------------------------------------------------------
      |  Queue the contents of branches for processing.
      *-----------------------------------------------------------------------*/

      if ( item instanceof CollectionItem ) {
        for ( final DocumentField df : (Iterable<DocumentField>)((CollectionItem)item).getChildren() ) {
          pending.addLast ( df );
        }
      } else if ( !unpackTop && item instanceof ArrayValue ) {
        for ( final DocumentField df : (List<DocumentField>)((ArrayValue)item).getElements() ) {
          pending.addLast ( df );
        }
      }
    }
  }
}

package t3.utils.index;

import com.mongodb.MongoClient;
import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.pmw.tinylog.Logger;

import t3.utils.DocumentConverter;
import t3.utils.bson2.BsonConverter;
import t3.utils.json.mongo.ExtendedJsonParser;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.json.DocumentParseException;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * This class breaks down an indexing command document into subordinate documents that contain a JSON equivalent
 * of the arguments passed to createIndex (the "key" document goes in "docFields" instance variable, while the
 * options collection goes into "docOptions" instance variable).
 */
public final class IndexDefinition implements ArchiveImportPage
  {
    /** Indicates sort in ascending order. */
    public static final String ASCENDING = "ascending";
    /** Indicates sort in descending order. */
    public static final String DESCENDING = "descending";
    /** Indicates sort is hashed. */
    public static final String HASHED = "hashed";
    /** Indicates text index. */
    public static final String TEXT = "text";
    /** Indicates spherical geospatial index. */
    public static final String SPHERE_2D = "2dsphere";
    /** Indicates 2-dimensional index. */
    public static final String TWO_D = "2d";
    /** Indicates geospatial index. */
    public static final String GEO_HAYSTACK = "geoHaystack";

    /**
     * Option "name":    the text name of the index
     */
    private static final String NAME = "name";
    /**
     * Option "unique":  if true, index keys are unique
     */
    private static final String UNIQUE = "unique";
    /**
     * Option "sparse":  if true, discard null values
     */
    private static final String SPARSE = "sparse";
    /**
     * Option "expireAfterSeconds": discard documents older
     */
    private static final String EXPIRE_AFTER_SECONDS = "expireAfterSeconds";
    /**
     * Option "background":  true if the index is built in the background
     */
    private static final String BACKGROUND = "background";
    /**
     * Option "collation":
     */
    private static final String COLLATION = "collation";
    /**
     * Option "default_language":
     */
    private static final String DEFAULT_LANGUAGE = "default_language";
    /**
     * Option "language_override":
     */
    private static final String LANGUAGE_OVERRIDE = "language_override";
    /**
     * Option "textIndexVersion":
     */
    private static final String TEXT_INDEX_VERSION = "textIndexVersion";
    /**
     * Option "weights":
     */
    private static final String WEIGHTS = "weights";
    /**
     * Option "min":
     */
    private static final String MIN = "min";
    /**
     * Option "max":
     */
    private static final String MAX = "max";
    /**
     * Option "bits":
     */
    private static final String BITS = "bits";
    /**
     * Option "2dsphereIndexVersion":
     */
    private static final String SPHERE_INDEX_VERSION = "2dsphereIndexVersion";
    /**
     * Option "bucketSize":
     */
    private static final String BUCKET_SIZE = "bucketSize";

    /** Fields in index specification document.
     */
    private RootDocument docFields;

    /** All options in the specification (used to hold collation document)
     */
    private RootDocument docOptions;

    private static final String TYPE_NAME = "IndexInfo";

    /**
     * Loads an IndexDefinition by querying existing indexes in the specified
     * MongoDB collection and returning the option document for the first index
     * whose name matches the name passed into the method.
     *
     * @param mongoClient A reference to the running MongoClient instance
     * in use by this program.
     * @param databaseName Name of the database in which the index will be
     * searched.
     * @param collectionName Name of the collection that contains the desired
     * index.
     * @param indexName The name of the index to search for.
     * @return Definition of the existing index upon success; if index
     * does not exist, empty IndexDefinition is created and returned.
     */
    public static IndexDefinition loadIndex(
    /* in */ MongoClient mongoClient,
    /* in */ String databaseName,
    /* in */ String collectionName,
    /* in */ String indexName)
      {
        // When no index has the requested name, this empty definition is returned with empty field
        // and option documents, never null.
        IndexDefinition indexInfo = new IndexDefinition();
        ListIndexesIterable<org.bson.Document> indexes =
                mongoClient.getDatabase(databaseName)
                        .getCollection(collectionName).listIndexes();
        Iterator<org.bson.Document> indexIt = indexes.iterator();
        while (indexIt.hasNext())
          {
            org.bson.Document doc = indexIt.next();
            // Only the first index whose name matches is normalized. indexName must not be null
            // once the collection has any index, because equals is called on it.
            if (doc.containsKey("name")
                    && indexName.equals(doc.getString("name")))
              {
                // The whole server document is converted, including entries such as "name" and
                // "v". normalizeKeys then splits it into the key fields and the options.
                RootDocument doc2 = BsonConverter.toRootField(doc);
                indexInfo.normalizeKeys(doc2);
                break;
              }
          }
        return indexInfo;
      }

    /** Splits the given index document: its "key" entry becomes the field
     *  document (for text indexes the _fts/_ftsx pair is replaced by one
     *  text entry per weighted field), and the remaining entries become the
     *  options document.
     *
     *  @param keysDoc the index document as returned by the server.
     */
    public void normalizeKeys(RootDocument keysDoc)
      {
        // keysDoc must not be null. After this call it is kept as the options document itself, not
        // a copy, so later changes to it by the caller show up here.
        Objects.requireNonNull(keysDoc);

        // If the "key" entry is missing or is not a document, the field document is left
        // unchanged. The rest of keysDoc still becomes the options.
        DocumentField keysField = keysDoc.getField("key");
        if (keysField instanceof CollectionItem)
          {
            boolean ftsFetched = false;
            int temp = 0;
            // The cast requires getChildren to return an ArrayList. The inserts and removals below
            // work on that list.
            ArrayList<DocumentField> fields =
                    (ArrayList<DocumentField>) ((CollectionItem) keysField).getChildren();
            for (temp = 0; temp < fields.size(); ++temp)
              {
                DocumentField field = fields.get(temp);
                // The server stores a text index key as an "_fts": "text" entry followed by an
                // "_ftsx" entry. The indexed field names appear only in the "weights" option.
                if (field.getName().equals("_fts")
                        && field.getValue().equals(TEXT))
                  {
                    ftsFetched = true;
                  }
                else if (ftsFetched && field.getName().equals("_ftsx"))
                  {
                    // Insert one text entry per weighted field after _ftsx,
                    // then drop the _fts and _ftsx entries.
                    DocumentField weightsField =
                            keysDoc.getField(WEIGHTS);
                    // Example: keys [_fts, _ftsx] with weights {a: 1, b: 2}, and _ftsx at temp 1.
                    // Entry a is inserted at 2 and b at 3. offset counts up so the weights keep
                    // their order.
                    if (weightsField instanceof CollectionItem)
                      {
                        int offset = 0;
                        for (DocumentField entry :
                          (List<DocumentField>) ((CollectionItem) weightsField).getChildren())
                          {
                            DocumentField entryClone =
                              new DocumentField(keysField,
                                                entry.getName(), FieldType.STRING,
                                                TEXT);
                            // All text indices have fts:text field type
                            // after conflation
                            fields.add(temp + ++offset, entryClone);
                          }
                      }
                    // _ftsx is removed first so the entry before it stays at temp - 1. Continuing
                    // the example, [_fts, _ftsx, a, b] becomes [_fts, a, b] and then [a, b].
                    fields.remove(temp);
                    fields.remove(temp - 1);
                    // The loop ends at the first _ftsx after _fts, so the entries inserted above
                    // are not visited.
                    break;
                  }
              }
            setDocFields(new RootDocument((CollectionItem) keysField));
          }
        // The "key" entry is detached so that keysDoc holds only the remaining options before it
        // is stored.
        if (keysField != null)
          {
            keysDoc.removeChild(keysField);
          }
        setDocOptions(keysDoc);
      }

    /**
     * Returns the IndexDefinition already held by the current context. If
     * there is none, the index is loaded from the database with
     * {@link IndexDefinition#loadIndex(MongoClient,String,String,String)}
     * and registered.
     *
     * @param mongoClient A reference to the running MongoClient instance
     * in use by this program.
     * @param databaseName Name of the database in which the index will be
     * searched.
     * @param collectionName Name of the collection that contains the desired
     * index.
     * @param indexName The name of the index to search for.
     * @return Previously registered instance, if any; otherwise, new
     * IndexDefinition loaded from database (see
     * {@link #loadIndex(MongoClient,String,String,String)}).
     */
    public static IndexDefinition findOrLoad(MongoClient mongoClient,
                                             String databaseName,
                                             String collectionName,
                                             String indexName)
      {
        // The lookup uses empty parameters, so a restored instance is returned whatever database,
        // collection and index names are passed. The names only matter when nothing is registered.
        final StateParams params = new StateParams();
        IndexDefinition indexInfo = ArchiveImportPage.restore(
                                         IndexDefinition.class, params);
        if (indexInfo == null)
          {
            indexInfo = IndexDefinition.loadIndex(mongoClient, databaseName,
                                          collectionName, indexName);
            // Registering makes later calls to findOrLoad and current return this same instance.
            indexInfo.initialize();
          }
        // else indexInfo was restored from context
        return indexInfo;
      }

    /** Returns current IndexInfo known to the context (or a new, registered
     * empty instance if current does not exist).
     *
     * @return previously registered instance, or empty instance if there is
     * none.
     */
    public static IndexDefinition current()
      {
        // This is the same lookup as in findOrLoad, but a miss produces an empty definition
        // instead of a database query.
        final StateParams params = new StateParams();
        IndexDefinition indexInfo = ArchiveImportPage.restore(
                                              IndexDefinition.class,
                                              params);
        if (indexInfo == null)
          {
            indexInfo = new IndexDefinition();
            indexInfo.initialize();
          }
        return indexInfo;
      }

    /**
     * Default constructor intializes an empty index, without fields and options.
     */
    public IndexDefinition()
      {
        // Both documents start empty, so the getters of a new instance never return null.
        this.docFields = new RootDocument();
        this.docOptions = new RootDocument();
      }

    /** Constructs an IndexDefinition by restoring field and option lists
     * from instance variables stored in the passed-in state.
     *
     * @param subordinateState State that restored the IndexInfo.
     * @param stateParams Invocation parameters passed to constructor of the state.
     */
    IndexDefinition(IndexInfoState subordinateState, StateParams stateParams)
      {
        // this() runs first so that a document which fails to parse stays the empty document set
        // there, not null. The failure is only logged.
        this();
        ExtendedJsonParser parser = new ExtendedJsonParser();
        try
          {
            // The keys "docOptions" and "docFields" are the ones written by saveDocOptions and
            // saveDocFields. The stored values must be Strings for these casts.
            this.docOptions = parser.parseDocument(
                               (String) subordinateState.get("docOptions"),
                               false);
          }
        catch (DocumentParseException err)
          {
            Logger.warn(err, "Failed to parse docOptions");
          }
        try
          {
            this.docFields = parser.parseDocument(
              (String) subordinateState.get("docFields"),
              false);
          }
        catch (DocumentParseException err)
          {
            Logger.warn(err, "Failed to parse docFields");
          }
      }

    /**
     * Returns the subdocument that defines the key fields and their index types (sort order).
     * These are the non-option arguments passed to the <code>createIndex</code> method.
     *
     * @return The document that contains the field values for the fields that are indexed.
     */
    public RootDocument getDocFields()
      {
        return this.docFields;
      }

    /**
     * Replaces the field subdocument returned by the {@link #getDocFields()} method.
     *
     * @param docFields The document that will replace the existing list of index fields.
     */
    public void setDocFields(RootDocument docFields)
      {
        this.docFields = docFields;
        fireStateChanged();
      }

    /**
     * Returns the document containing all of the extended documents specified by passed-in option flags.
     *
     * @return The options document.  This is dynamically constructed from the <code>arguments
     * 2</code>..<code>n</code> passed to to the <code>createIndex</code> method.
     */
    public RootDocument getDocOptions()
      {
        return this.docOptions;
      }

    /**
     * Attaches the argument to the subdocument that contains entries for index options.
     *
     * @param docOptions The options document.
     */
    public void setDocOptions(RootDocument docOptions)
      {
        this.docOptions = docOptions;
        fireStateChanged();
      }

    /**
     * Adds an indexed field to the internal field subdocument.  The key is used to add a corresponding
     * sub-document to the internal field document, where the key is the field name and the value is a Java object
     * that represents the index type.
     */
    public void addField(String key, String value)
      {
        DocumentField field;
        // value must not be null. Ascending maps to the number 1 and descending to -1. Any other
        // value, such as "text", "hashed" or "2dsphere", is stored as the string itself.
        if (value.equals(ASCENDING))
          {
            field = new DocumentField(key, FieldType.NUMBER_INT,
                                      Integer.valueOf(1));
          }
        else if (value.equals(DESCENDING))
          {
            field = new DocumentField(key, FieldType.NUMBER_INT,
                                      Integer.valueOf(-1));
          }
        else
          {
            field = new DocumentField(key, FieldType.STRING, value);
          }
        this.docFields.append(field);
        fireStateChanged();
      }

    /** Returns true if document has a field with passed-in name.
     *
     * @param name Name of the field.
     * @return true if document contains a field with the specified name,
     * false otherwise.
     */
    public boolean hasField(String name)
      {
        return this.docFields.hasChild(name);
      }

    /** Returns a list of fields in the index specification document.
     *
     * @return List of DocumentField objects specifying the fields in the index.
     */
    public Collection getFields()
      {
        // moveField and copyField cast the returned collection to ArrayList and reorder it in
        // place.
        return this.docFields.getChildren();
      }

    /** For the specified field, returns index of that field in
     *  a linear list of all fields.
     *
     *  @param field The field to look for.
     *  @return 0-based index of the specified field within list of fields,
     *          or -1 if field is not found.
     */
    private int indexOfField(DocumentField field)
      {
        int index = 0;
        for (DocumentField itField : (List<DocumentField>) this.docFields.getChildren())
          {
            // This is an identity comparison: the field must be the same instance obtained from
            // getFields, not an equal copy.
            if (itField == field)
              {
                return index;
              }
            ++index;
          }
        return -1;
      }

    /** For the specified weight, returns 0-based index of that weight
     *  in the collection of all weights. If no match is found, returns -1.
     *
     *  @param weight The weight to look for.
     *  @return 0-based index of the weight, or -1 if weight is not found.
     */
    private int indexOfWeight(DocumentField weight)
      {
        int index = 0;
        for (DocumentField itEntry : (Collection<DocumentField>) getWeights())
          {
            // This is an identity comparison, as in indexOfField. With no weights document the
            // list is empty and the result is -1.
            if (itEntry == weight)
              {
                return index;
              }
            ++index;
          }
        return -1;
      }

    /** For the specified name, sets the weight to 1 in "weights"
     *  document of the index if it is not already defined; otherwise,
     *  the corresponding existing weight is kept.
     *
     *  @param name of the entry (MongoDB collection field) for which to add a
     *         weight.
     */
    public void setWeight(String name)
      {
        // A "weights" entry that is not a document is removed and replaced by a new, empty weights
        // document.
        DocumentField weightsDoc = this.docOptions.getField(WEIGHTS);
        if (!(weightsDoc instanceof CollectionItem))
          {
            // Discard a "weights" entry that is not a document.
            this.docOptions.removeChild(weightsDoc);
            weightsDoc = null;
          }
        if (weightsDoc == null)
          {
            weightsDoc = new CollectionItem(WEIGHTS);
            this.docOptions.append(weightsDoc);
          }

        // Reuse the existing weight for this name, if any.
        Object weight = 1;
        for (DocumentField entry :
          (List<DocumentField>) ((CollectionItem) weightsDoc).getChildren())
          {
            if (entry.getName().equals(name))
              {
                weight = entry.getValue();
                break;
              }
          }
        ((CollectionItem) weightsDoc).append(
          new DocumentField(name, FieldType.NUMBER_INT, weight));
        fireStateChanged();
      }

    /** Returns true if specified name has no corresponding entry in "weights"
     * document of the index.
     *
     * @param name Name of the indexed field (MongoDB document field).
     * @return true if there's no weight for the specified field,
     * false otherwise.
     */
    public boolean lacksWeight(String name)
      {
        final DocumentField weightsDoc =
        this.docOptions.getField(WEIGHTS);
        // A missing "weights" entry, or one that is not a document, counts as lacking a weight for
        // every name.
        if (!(weightsDoc instanceof CollectionItem))
          {
            return true;
          }
        final CollectionItem weights = (CollectionItem) weightsDoc;
        return (!weights.hasChild(name));
      }

    /** Removes specified entry from "weights" document.
     *
     *  @param entry The weight entry to remove.
     */
    public void removeWeight(DocumentField entry)
      {
        final DocumentField weightsDoc =
        this.docOptions.getField(WEIGHTS);
        // Nothing happens when there is no weights document.
        if (!(weightsDoc instanceof CollectionItem))
          {
            return;
          }
        ((CollectionItem) weightsDoc).removeChild(entry);
        // After the removal, the weights document is dropped entirely if it became empty.
        removeEmptyWeights((CollectionItem) weightsDoc);
        fireStateChanged();
      }

    /** Removes an entry from "weights" collection by specified name.
     *  If there is no "weights" document, method returns without an
     *  exception or error.
     *
     *  @param name Name of the entry to remove from list of weights.
     */
    public void removeWeightByName(String name)
      {
        final DocumentField weightsDoc =
          this.docOptions.getField(WEIGHTS);
        if (!(weightsDoc instanceof CollectionItem))
          {
            return;
          }
        ((CollectionItem) weightsDoc).removeByName(name);
        removeEmptyWeights((CollectionItem) weightsDoc);
        fireStateChanged();
      }

    /** Removes weight collection entirely from options, if weight entry
     *  list is empty. This method should be invoked after an entry has
     *  been removed from "weights" document.
     *
     *  @param weightsDoc Collection item representing "weights"
     *         document from JSON description of the index.
     */
    private void removeEmptyWeights(CollectionItem weightsDoc)
      {
        // This keeps the options free of an empty "weights" entry that would otherwise be saved
        // with the state.
        if (weightsDoc.getChildren().isEmpty())
          {
            this.docOptions.removeChild(weightsDoc);
            fireStateChanged();
          }
      }

    /** Returns list of entries representing weights for fields in text index.
     *  If the options do not contain a "weights" document, returns an
     *  empty list.
     *
     *  @return List of weights for fields in a text index.
     */
    public Collection getWeights()
      {
        final DocumentField weightsDoc =
          this.docOptions.getField(WEIGHTS);
        if (weightsDoc instanceof CollectionItem)
          {
            // moveWeight casts this result to ArrayList and swaps entries in it. The empty list
            // returned when there is no weights document is a new one, so changes to it are not
            // kept.
            return ((CollectionItem) weightsDoc).getChildren();
          }
        return new ArrayList<>();
      }

    /** Moves field by 1 position in list of fields according to the
     * direction flag (SWT.UP or SWT.DOWN). Does nothing if operation
     * results in an out-of-bounds position or the flag is neither.
     *
     *  @param field The field to move in list of fields.
     *  @param vMoveDir The move direction (SWT.UP or SWT.DOWN).
     */
    public void moveField(DocumentField field, int vMoveDir)
    {
      // The field must be the same instance held in the field list. Anything else is ignored.
      int itemIndex = indexOfField(field);
      if (itemIndex < 0)
        {
          return;
        }
      // Bounds are checked in swapEntries. Moving the first field up gives -1, and moving the last
      // field down gives the list size; both leave the list as it is.
      int swapIndex;
      if (vMoveDir == SWT.UP)
      {
        // move up
        swapIndex = itemIndex - 1;
      }
      else if (vMoveDir == SWT.DOWN)
      {
        // move down
        swapIndex = itemIndex + 1;
      }
      else
      {
        return;
      }
      // The cast requires the field collection to be an ArrayList.
      final ArrayList<DocumentField> fields =
         (ArrayList<DocumentField>) getFields();
      swapEntries(fields, itemIndex, swapIndex);
      fireStateChanged();
    }

    /**
     * Checks the 2d index options: min and max, when given, must be numbers with min below max,
     * and bits, when given, a whole number from 1 to 32.
     *
     * @throws IllegalArgumentException naming the first option that is not valid
     */
    public void validateGeoOptions()
      {
        Object min = getMin();
        Object max = getMax();
        if (min != null && !(min instanceof Number))
          {
            throw new IllegalArgumentException("min must be a number");
          }
        if (max != null && !(max instanceof Number))
          {
            throw new IllegalArgumentException("max must be a number");
          }
        if (min != null && max != null && ((Number) min).doubleValue() >= ((Number) max).doubleValue())
          {
            throw new IllegalArgumentException("min must be lower than max");
          }
        Object bits = getBits();
        if (bits != null && (!(bits instanceof Integer) || (Integer) bits < 1 || (Integer) bits > 32))
          {
            throw new IllegalArgumentException("bits must be a whole number from 1 to 32");
          }
      }

    /** Moves weight by 1 position in list of weights according to the
     * direction flag (SWT.UP or SWT.DOWN). Does nothing if operation
     * results in an out-of-bounds position or the flag is neither.
     *
     *  @param field The weight to move in list of weights.
     *  @param vMoveDir The move direction (SWT.UP or SWT.DOWN).
     */
    public void moveWeight(DocumentField field, int vMoveDir)
      {
        // The weight must be the same instance held in the weights list. Out-of-range moves are
        // left to swapEntries.
        int itemIndex = indexOfWeight(field);
        if (itemIndex < 0)
          {
            return;
          }
        int swapIndex;
        if (vMoveDir == SWT.UP)
          {
            // move up
            swapIndex = itemIndex - 1;
          }
        else if (vMoveDir == SWT.DOWN)
          {
            // move down
            swapIndex = itemIndex + 1;
          }
        else
          {
            return;
          }
        // With no weights document, indexOfWeight has already returned -1, so this cast only sees
        // an existing weights list.
        final ArrayList<DocumentField> fields =
                (ArrayList<DocumentField>) getWeights();
        swapEntries(fields, itemIndex, swapIndex);
        fireStateChanged();
      }

    /** Swaps two entries of the specified list.
     *
     *  @param list List of entries to modify.
     *  @param index1 Index of the first entry in list.
     *  @param index2 Index of the other entry in list.
     */
    private static void swapEntries(List list,
                                    int index1,
                                    int index2)
      {
        int fromIndex;
        int toIndex;
        // Ordering the two indexes lets one pair of bounds checks cover both directions.
        if (index1 < index2)
          {
            fromIndex = index1;
            toIndex = index2;
          }
        else
          {
            fromIndex = index2;
            toIndex = index1;
          }
        if (fromIndex < 0)
          {
            return;
          }
        if (toIndex >= list.size())
          {
            return;
          }
        // Example with [A, B, C, D], from 1 and to 3: adding D at 1 gives [A, D, B, C, D].
        // Removing index 4 and then index 2 gives [A, D, C]. Adding B at 3 gives [A, D, C, B].
        final Object saveItem = list.get(fromIndex);
        list.add(fromIndex, list.get(toIndex));
        // The insertion shifted the entry at toIndex one place later, hence toIndex + 1. The
        // higher index is removed first so the lower one does not shift.
        list.remove(toIndex + 1);
        list.remove(fromIndex + 1);
        list.add(toIndex, saveItem);
      }

    /** Moves the field at position targetIndex to just before or after
     * the field copyField. Does nothing if copyField is not in the list.
     *
     * @param copyField The field next to which the other field is placed.
     * @param targetIndex Position of the field to move.
     * @param after True if the moved field should be placed after copyField,
     * false if it should be placed before it.
     */
    public void copyField(DocumentField copyField,
                          int targetIndex,
                          boolean after)
      {
        // targetIndex must be a valid position in the field list, or get throws
        // IndexOutOfBoundsException.
        int copyPosition = -1;
        final ArrayList<DocumentField> fields =
                                   (ArrayList<DocumentField>) getFields();
        final int nFields = fields.size();
        for (int temp = 0; temp < nFields; ++temp)
          {
            // copyField is matched by identity, not by equality.
            if (fields.get(temp) == copyField)
              {
                copyPosition = temp;
                break;
              }
          }

        if (copyPosition == -1)
          {
            return;
          }

        if (after)
          {
            // Inserting at copyPosition + 1 places the moved field after copyField.
            ++copyPosition;
          }

        // Example: fields [A, B, C, D], copyField A, targetIndex 3, after true. D is inserted at
        // 1, giving [A, D, B, C, D]. targetIndex becomes 4, and the removal leaves [A, D, B, C].
        // With copyField D, targetIndex 0 and after true, the result is [B, C, D, A].
        fields.add(copyPosition, fields.get(targetIndex));
        // the original entry moved one position later if it was
        // behind the insertion point
        if (targetIndex > copyPosition)
          {
            ++targetIndex;
          }
        fields.remove(targetIndex);
      }

    /**
     * Removes the specified entry from the internal field document, if it
     * is a DocumentField.
     *
     * @param item The entry to remove from the document.
     */
    public void removeField(Object item)
      {
        // Any other object, including null, is ignored.
        if (item instanceof DocumentField)
          {
            this.docFields.removeChild((DocumentField) item);
            fireStateChanged();
          }
      }

    /**
     * Returns the assigned "name" of the index.
     *
     * @return String that is the assigned name of the index.
     */
    public Object getName()
      {
        // Returns the stored value as it is, or null if there is none. toIndexOptions casts it to
        // String.
        return this.docOptions.getFieldValue(NAME);
      }

    /**
     * Sets the name of the index.
     *
     * @param name String that is the name of the index.
     */
    public void setName(String name)
      {
        // A null or blank name removes the "name" option instead of storing an empty string.
        if ((name == null) || name.trim().isEmpty())
          {
            this.docOptions.removeByName(NAME);
            fireStateChanged();
            return;
          }

        DocumentField nameField = this.docOptions.getField(NAME);
        if (nameField == null)
          {
            nameField = new DocumentField(NAME, FieldType.STRING);
            this.docOptions.append(nameField);
          }
        // The type is reset on every call, so an existing "name" entry of another type becomes a
        // string.
        nameField.setFieldType(FieldType.STRING);
        nameField.setValue(name);
        fireStateChanged();
      }

    /**
     * Returns a value to indicate whether the index will have keys that are unique.
     *
     * @return Boolean that is set to 'true' if the index has unique keys, and 'false' if index keys will not
     * be not unique.
     */
    public Object getUnique()
      {
        return this.docOptions.getFieldValue(UNIQUE);
      }

    /**
     * Sets the indicator that defines whether the index will have only unique keys.
     *
     * @param unique Indicates whether the index has to have unique keys (true), or not (false, or null).
     */
    public void setUnique(Boolean unique)
      {
        DocumentField field = this.docOptions.getField(UNIQUE);
        // Only true is stored. false and null both remove the option, so getUnique then returns
        // null rather than false.
        if ((unique != null) && unique)
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(UNIQUE,
                                                    FieldType.BOOLEAN, true));
              }
            else
              {
                field.setFieldType(FieldType.BOOLEAN);
                field.setValue(true);
              }
          }
        else
          {
            this.docOptions.removeChild(field);
          }

        fireStateChanged();
      }

    /**
     * Returns a value to indicate whether the index is sparse.
     *
     * @return True if the index is sparse, false or null otherwise.
     */
    public Object getSparse()
      {
        return this.docOptions.getFieldValue(SPARSE);
      }

    /**
     * Sets the indicator that defines whether the index is sparse.
     *
     * @param sparse Indicates whether the index is sparse (true), or not (false, or null).
     */
    public void setSparse(Boolean sparse)
      {
        DocumentField field = this.docOptions.getField(SPARSE);
        // As with unique, only true is stored. false or null removes "sparse".
        if ((sparse != null) && sparse)
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(SPARSE,
                                                    FieldType.BOOLEAN, true));
              }
            else
              {
                field.setFieldType(FieldType.BOOLEAN);
                field.setValue(true);
              }
          }
        else
          {
            this.docOptions.removeChild(field);
          }

        fireStateChanged();
      }

    /**
     * Returns the stored value or null. toIndexOptions reads it as a Number of seconds.
     */
    public Object getExpireAfterSeconds()
      {
        return this.docOptions.getFieldValue(EXPIRE_AFTER_SECONDS);
      }

    /**
     * null removes the option. Any other value, including zero, is stored as a long.
     */
    public void setExpireAfterSeconds(Long expireAfterSeconds)
      {
        DocumentField field = this.docOptions.getField(EXPIRE_AFTER_SECONDS);
        if (expireAfterSeconds == null)
          {
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(EXPIRE_AFTER_SECONDS,
                                                    FieldType.NUMBER_LONG,
                                                    expireAfterSeconds));
              }
            else
              {
                field.setFieldType(FieldType.NUMBER_LONG);
                field.setValue(expireAfterSeconds);
              }
          }

        fireStateChanged();
      }

    /**
     * Returns a value to indicate whether the index will be created in the background.
     *
     * @return Boolean value 'true' if index will be created in a background mode, and 'false' if it
     * will not.
     */
    public Object getBackground()
      {
        return this.docOptions.getFieldValue(BACKGROUND);
      }

    /**
     * Sets the indicator that defines whether the index will be created as a 'background' task.
     *
     * @param background Indicates whether the index has to run as a background task (true), or as a foreground
     * task (false, or null).
     */
    public void setBackground(Boolean background)
      {
        DocumentField field = this.docOptions.getField(BACKGROUND);
        // As with unique, only true is stored. false or null removes "background".
        if ((background != null) && background)
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(BACKGROUND,
                                             FieldType.BOOLEAN, true));
              }
            else
              {
                field.setFieldType(FieldType.BOOLEAN);
                field.setValue(true);
              }
          }
        else
          {
            this.docOptions.removeChild(field);
          }

        fireStateChanged();
      }

    /** Returns the default language of the index
     *
     * @return name of the language
     */
    public Object getDefaultLanguage()
      {
        return this.docOptions.getFieldValue(DEFAULT_LANGUAGE);
      }


    /** Sets default language of the index to parameter value.
     *
     * @param defaultLanguage name of the language
     */
    public void setDefaultLanguage(String defaultLanguage)
      {
        DocumentField field = this.docOptions.getField(DEFAULT_LANGUAGE);
        // StringUtils.isBlank treats null, empty and whitespace-only text as blank, and each of
        // these removes the option.
        if (StringUtils.isBlank(defaultLanguage))
          {
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(DEFAULT_LANGUAGE,
                                                    FieldType.STRING,
                                                    defaultLanguage));
              }
            else
              {
                field.setFieldType(FieldType.STRING);
                field.setValue(defaultLanguage);
              }
          }
        fireStateChanged();
      }

    /** Gets the language_override property of this index.
     *
     * @return value of language_override property of this index.
     */
    public Object getLanguageOverride()
      {
        return this.docOptions.getFieldValue(LANGUAGE_OVERRIDE);
      }

    /** Sets language_override property of this index.
     *
     * @param languageOverride value of language_override property of this index.
     */
    public void setLanguageOverride(String languageOverride)
      {
        DocumentField field = this.docOptions.getField(LANGUAGE_OVERRIDE);
        // A null or whitespace-only value removes the option. Other text is stored unchanged,
        // without trimming.
        if ((languageOverride == null) || languageOverride.trim().isEmpty())
          {
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(LANGUAGE_OVERRIDE,
                                                    FieldType.STRING,
                                                    languageOverride));
              }
            else
              {
                field.setFieldType(FieldType.STRING);
                field.setValue(languageOverride);
              }
          }
        fireStateChanged();
      }

    /**
     * Returns optional parameter to the <code>createIndex</code> function that defines a version number for
     * a <em>text</em> index.
     *
     * @return Int that is the assigned version number of the text index.
     */
    public Object getTextIndexVersion()
      {
        return this.docOptions.getFieldValue(TEXT_INDEX_VERSION);
      }

    /**
     * Sets the indicator that defines a version number to be associated with the 'textIndexVersion' optional parameter.
     *
     * @param textIndexVersion The version of the 'text" index (integer).
     */
    public void setTextIndexVersion(Integer textIndexVersion)
      {
        DocumentField field = this.docOptions.getField(TEXT_INDEX_VERSION);
        // null removes the option. Any other value is stored as an int.
        if (textIndexVersion == null)
          {
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(TEXT_INDEX_VERSION,
                                                    FieldType.NUMBER_INT,
                                                    textIndexVersion));
              }
            else
              {
                field.setFieldType(FieldType.NUMBER_INT);
                field.setValue(textIndexVersion);
              }
          }
        fireStateChanged();
      }

    /**
     * Returns the stored lower bound or null. toIndexOptions parses its text form as a Double.
     */
    public Object getMin()
      {
        return this.docOptions.getFieldValue(MIN);
      }

    /**
     * null removes the option. A new entry is typed NUMBER whatever the class of the value. An
     * existing entry is typed NUMBER only for a Double and UNKNOWN otherwise.
     */
    public void setMin(Object min)
      {
        DocumentField field = this.docOptions.getField(MIN);
        if (min == null)
          {
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(MIN,
                                                    FieldType.NUMBER, min));
              }
            else
              {
                if (min instanceof Double)
                  {
                    field.setFieldType(FieldType.NUMBER);
                    field.setValue(min);
                  }
                else
                  {
                    field.setFieldType(FieldType.UNKNOWN);
                    field.setValue(min);
                  }
              }

          }

        fireStateChanged();
      }

    /**
     * Returns the stored upper bound or null. toIndexOptions parses its text form as a Double.
     */
    public Object getMax()
      {
        return this.docOptions.getFieldValue(MAX);
      }

    /**
     * Same rules as setMin, for the "max" option.
     */
    public void setMax(Object max)
      {
        DocumentField field = this.docOptions.getField(MAX);
        if (max == null)
          {
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(MAX,
                                                    FieldType.NUMBER, max));
              }
            else
              {
                if (max instanceof Double)
                  {
                    field.setFieldType(FieldType.NUMBER);
                    field.setValue(max);
                  }
                else
                  {
                    field.setFieldType(FieldType.UNKNOWN);
                    field.setValue(max);
                  }
              }

          }
        fireStateChanged();
      }

    /**
     * Returns the stored value or null. toIndexOptions casts it to Integer.
     */
    public Object getBits()
      {
        return this.docOptions.getFieldValue(BITS);
      }

    /**
     * null removes the option. A new entry is typed NUMBER_INT for any value. An existing entry is
     * typed NUMBER_INT only for an Integer and UNKNOWN otherwise.
     */
    public void setBits(Object bits)
      {
        DocumentField field = this.docOptions.getField(BITS);
        if (bits == null)
          {
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(BITS,
                                                    FieldType.NUMBER_INT, bits));
              }
            else
              {
                if (bits instanceof Integer)
                  {
                    field.setFieldType(FieldType.NUMBER_INT);
                    field.setValue(bits);
                  }
                else
                  {
                    field.setFieldType(FieldType.UNKNOWN);
                    field.setValue(bits);
                  }
              }
          }
        fireStateChanged();
      }

    public Object getSphereIndexVersion()
      {
        return this.docOptions.getFieldValue(SPHERE_INDEX_VERSION);
      }

    public void setSphereIndexVersion(Integer sphereIndexVersion)
      {
        // null and 3 both remove the option. As a result, getSphereIndexVersion returns null after
        // storing 3, and toIndexOptions sets no sphere version.
        DocumentField field = this.docOptions.getField(SPHERE_INDEX_VERSION);
        if (sphereIndexVersion == null)
          {
            this.docOptions.removeChild(field);
          }
        else if (sphereIndexVersion.equals(new Integer(3)))
          {
            // version 3 is not stored
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(new DocumentField(SPHERE_INDEX_VERSION,
                                                    FieldType.NUMBER_INT,
                                                    sphereIndexVersion));
              }
            else
              {
                field.setFieldType(FieldType.NUMBER_INT);
                field.setValue(sphereIndexVersion);
              }
          }

        fireStateChanged();
      }


    /**
     * Returns the stored value or null. toIndexOptions parses its text form as a Double.
     */
    public Object getBucketSize()
      {
        return this.docOptions.getFieldValue(BUCKET_SIZE);
      }

    /**
     * Same rules as setBits, for the "bucketSize" option.
     */
    public void setBucketSize(Object bucketSize)
      {
        DocumentField field = this.docOptions.getField(BUCKET_SIZE);
        if (bucketSize == null)
          {
            this.docOptions.removeChild(field);
          }
        else
          {
            if (field == null)
              {
                this.docOptions.append(
                  new DocumentField(BUCKET_SIZE,
                                    FieldType.NUMBER_INT,
                                    bucketSize));
              }
            else
              {
                if (bucketSize instanceof Integer)
                  {
                    field.setFieldType(FieldType.NUMBER_INT);
                    field.setValue(bucketSize);
                  }
                else
                  {
                    field.setFieldType(FieldType.UNKNOWN);
                    field.setValue(bucketSize);
                  }
              }
          }

        fireStateChanged();
      }


    /**
     * Translates local collation document into a Collation object.
     *
     * @return A collation specified within the indexInfo object, or null
     * if there is none.
     */
    public Collation getCollation()
      {
        // The cast requires a stored "collation" entry to be a document. Any other entry type
        // throws ClassCastException.
        CollectionItem docColl = (CollectionItem) this.docOptions.getField(COLLATION);
        if (docColl == null)
          {
            return null;
          }
        return DocumentConverter.toCollation(
                        BsonConverter.toDocument(docColl));
      }

    private org.bson.Document getPartialFilterExpression()
      {
        // The same cast rule applies to "partialFilterExpression". toIndexOptions ignores a null
        // or empty result.
        return BsonConverter.toDocument(
                (CollectionItem) this.docOptions.getField(
                        "partialFilterExpression"));
      }

    /**
     * Translate parameter collation into corresponding MongoDB document -
     * replacing the existing collation field.
     *
     * @param collation Optional collation specification document. If
     * empty, the collation is removed.
     */
    public void setCollation(Optional collation)
      {
        // first remove the old collation
        this.docOptions.removeByName(COLLATION);

        // The old collation is removed even when collation is empty, which is how the option is
        // cleared. The Optional must hold an org.bson.Document, or the consumer throws
        // ClassCastException when it is called.
        collation.ifPresent((Consumer<org.bson.Document>) document ->
        {
          CollectionItem collationDoc = new CollectionItem(COLLATION);
          RootDocument doc = BsonConverter.toRootField(
                document);
          // The converted root is renamed, and only its value is copied into the new "collation"
          // item appended to the options.
          doc.setRootName(COLLATION);
          collationDoc.setValue(doc.getValue());
          docOptions.append(collationDoc);
        });
      }

    /**
     * Returns IndexOptions representation of this IndexInfo object.
     *
     * @return An IndexOptions representation of this object.
     */
    public IndexOptions toIndexOptions()
      {
        // Only stored options are set. An option that is null keeps the IndexOptions default.
        IndexOptions options = new IndexOptions();
        // Stored values are cast directly, so a value of another type throws ClassCastException
        // here.
        if (this.getBackground() != null)
          {
            options
            .background((Boolean) this
                      .getBackground());
          }
        if (this.getBits() != null)
          {
            options.bits((Integer) this.getBits());
          }
        if (this.getBucketSize() != null)
          {
            // Going through toString accepts any numeric type. Text that is not a number throws
            // NumberFormatException.
            options.bucketSize(new Double(this.getBucketSize().toString()));
          }
        Collation collation = this.getCollation();
        if (collation != null)
          {
            options.collation(collation);
          }
        if (this.getDefaultLanguage() != null)
          {
            options
            .defaultLanguage(
                (String) this.getDefaultLanguage());
          }
        if (this.getExpireAfterSeconds() != null)
          {
            // Any Number works; for example, an Integer 3600 becomes expireAfter(3600, SECONDS).
            options.expireAfter(
              ((Number) this.getExpireAfterSeconds())
                  .longValue(), TimeUnit.SECONDS);
          }
        if (this.getLanguageOverride() != null)
          {
            options.languageOverride(
              (String) this.getLanguageOverride());
          }
        if (this.getMax() != null)
          {
            options.max(new Double(this.getMax().toString()));
          }
        if (this.getMin() != null)
          {
            options.min(new Double(this.getMin().toString()));
          }
        if (this.getName() != null)
          {
            options.name(
              (String) this.getName());
          }

        org.bson.Document partialFilter =
          this.getPartialFilterExpression();
        if ((partialFilter != null) && (!partialFilter.isEmpty()))
          {
            options.partialFilterExpression(partialFilter);
          }
        if (this.getSparse() != null)
          {
            options.sparse((Boolean) this.getSparse());
          }

        if (this.getSphereIndexVersion() != null)
          {
            options.sphereVersion(
              (Integer) this.getSphereIndexVersion());
          }

        if (this.getTextIndexVersion() != null)
          {
            options.textVersion(
              (Integer) this.getTextIndexVersion());
          }
        if (this.getUnique() != null)
          {
            options.unique((Boolean) this.getUnique());
          }

        // The weights follow the order of the weights list, which moveWeight can change.
        // org.bson.Document keeps insertion order.
        Collection weights = this.getWeights();
        if ((weights != null) && (!weights.isEmpty()))
          {
            // Important: not a document2
            org.bson.Document doc = new org.bson.Document();
            for (DocumentField field : (Collection<DocumentField>)weights)
              {
                doc.put(field.getName(), field.getValue());
              }
            options.weights(doc);
          }

        return options;
      }

    public static String getSubordinateStateKey()
      {
        return "indexInfo";
      }

    /**
     * Packs this IndexInfo instance to an IndexInfoState; fields and options documents
     * are converted into JSON serialization of the equivalent bson document.
     *
     * @return This IndexInfo instance as an IndexInfoState.
     */
    public final IndexInfoState buildState()
      {
        // Both documents are written as JSON strings under "docOptions" and "docFields", the keys
        // the restoring constructor reads.
        final IndexInfoState state = new IndexInfoState();
        saveDocOptions(state);
        saveDocFields(state);
        return state;
      }

    /** Saves the options document as JSON.
     *
     * @param state State to which to save the options document.
     */
    private void saveDocOptions(IndexInfoState state)
      {
        state.put("docOptions", DocumentConverter.toJson(
                   BsonConverter.toDocument(docOptions)));
      }

    /** Saves the fields document as JSON.
     *
     * @param state State to which to save the fields document.
     */
    private void saveDocFields(IndexInfoState state)
      {
        state.put("docFields", DocumentConverter.toJson(
                   BsonConverter.toDocument(docFields)));
      }

    /** Returns state that can be persisted by the context state object.
     * This function invokes <code>buildState()</code> to construct the
     * state object.
     *
     * @return the state of the object that will be used to restore it on
     * subsequent requests.
     */
    @Override
    public State getState()
      {
        // Each call builds a fresh state from the current documents.
        return buildState();
      }

  }

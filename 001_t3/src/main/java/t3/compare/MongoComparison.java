/*
 * Compares two MongoDB collections by key fields in two batched passes and fills a
 * ComparisonResult. The first pass reads target documents in batches and fetches source documents
 * with the same keys. It records target-only documents and keys that have several source matches.
 * The second pass reads source documents and fetches matching target documents. It records
 * source-only documents and multiple matches, and for a single match it records an equal or
 * differing pair. Both passes share multipleMatches, progress counters and the volatile aborted
 * flag that cancel sets. The finally block stores whatever was gathered and calls finish, even
 * after an abort or an exception.
 */
package t3.compare;

import com.mongodb.MongoClient;
import com.mongodb.MongoQueryException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.compare.model.ComparisonConfig;
import t3.compare.model.ComparisonResult;
import t3.compare.model.CompareFlags;
import t3.compare.model.DuplicateGroup;
import t3.compare.model.FieldSet;
import t3.compare.model.FieldSpec;
import t3.compare.model.ObjectLocation;
import t3.compare.model.diff.DiffCollector;
import t3.utils.DocumentConverter;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.compare.BsonComparator;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.DocumentParseException;

public class MongoComparison extends AbstractComparison {

  /**
   * Set by cancel or on failure, and checked before each document is read or compared, so a run
   * stops mid-batch.
   */
  private volatile boolean aborted;

  /**
   * Used only to show an error dialog; when it is null, failures are only logged.
   */
  private Shell shell;

  public MongoComparison(Shell shell) {
    this.shell = shell;
  }

  /**
   * Every query of both passes keeps _id. When the projection is inclusive, key fields are added so
   * that key values can be extracted.
   */
  private Document buildProjection(FieldSet keyFields, Document projection, boolean includeKey) {
    boolean keyFieldsIncluded = false;
    // Key fields are added only to inclusion projections, because an exclusion projection already
    // returns every field it does not name. Example: {name: 1} with key field code becomes {name:
    // 1, code: 1}.
    Document doc = BsonConverter.toDocument(BsonConverter.toRootField(projection));

    if(isInclusionProjection(projection)) {
      for(FieldSpec fieldSpec : (Iterable<FieldSpec>) keyFields) {
        doc.putIfAbsent(fieldSpec.fieldName, 1);
        if(fieldSpec.fieldName.equals("_id")) {
          keyFieldsIncluded = true;
        }
      }
    }

    // Every caller in this class passes true, so _id is never excluded here.
    if (!(includeKey || keyFieldsIncluded)) {
      doc.put("_id", 0);
    }

    return doc;
  }

  private boolean isInclusionProjection(Document projection) {

    // An empty projection is treated as inclusion, so buildProjection adds the key fields to it.
    if(projection.isEmpty()) {
      return true;
    }

    for (Map.Entry e : projection.entrySet()) {
      String key = (String) e.getKey();
      boolean val;
      // Only Double values are read; anything else, including a null value, throws inside the try
      // and is skipped. {name: 0.0} is an exclusion projection, while {_id: 0.0, name: 1.0} is an
      // inclusion projection because _id alone may be excluded.
      try {
        val = !((Double) e.getValue()).equals(0.0d);
      } catch(Exception ex) {
        continue;
      }
      if((!val) && (! key.equals("_id"))) {
        return false;
      }
    }

    return true;
  }

  private MongoCollection getCollection(MongoClient client, String db, String collection) {
    return client.getDatabase(db).getCollection(collection);
  }

  @Override
  public ComparisonResult run(ComparisonConfig config, MongoClient source, MongoClient target) {

    // Reset at the start of run, so a cancel issued before run has no effect.
    aborted = false;

    ComparisonResult result = new ComparisonResult(config);
    result.setStartTime(Instant.now());

    Set sourceOnlyIds = new HashSet();
    Map multipleMatches = new LinkedHashMap();
    Set targetOnlyIds = new HashSet();
    List differences = new ArrayList();
    long sourceMissingKeyFields = 0;
    long targetMissingKeyFields = 0;
    long nSourceDocuments = 0;
    long nTargetDocuments = 0;
    long nMatchingDocuments = 0;

    DiffCollector diffCollector = new DiffCollector();
    Set differentFields = new LinkedHashSet();

    try {

      ObjectLocation sourceObjectLocation = config.getSource();
      ObjectLocation targetObjectLocation = config.getTarget();

      notifyStart();

      // target documents counted in the progress shown so far
      long nTargetProgress = 0;

      final MongoCollection sourceCollection = getCollection(source, sourceObjectLocation.getDatabase(), sourceObjectLocation.getCollection());
      Document sourceFilter = parseJson(sourceObjectLocation.getFilter(), "filter query");
      Document sourceProjection = parseJson(sourceObjectLocation.getProjection(), "projection");


      final MongoCollection targetCollection = getCollection(target, targetObjectLocation.getDatabase(), targetObjectLocation.getCollection());
      Document targetFilter = parseJson(targetObjectLocation.getFilter(), "filter query");
      Document targetProjection = parseJson(targetObjectLocation.getProjection(), "projection");


      // The progress total is the sum of both filtered counts, because pass 1 reports target
      // documents and pass 2 adds source documents.
      long nTotal = 0;
      long nSourceTotal = sourceCollection.countDocuments(sourceFilter);
      nTotal += nSourceTotal;
      long nTargetTotal = targetCollection.countDocuments(targetFilter);
      nTotal += nTargetTotal;

      notifyCounts(nSourceTotal, nTargetTotal);
      notifyMessage("(1/2) Scanning target collection for target-only documents and multiple matches");

      // Search target
      FindIterable findIterable = targetCollection.find(targetFilter).projection(buildProjection(config.getKeyFields(), targetProjection, true));

      MongoCursor targetCursor;

      try {
        // hasNext forces the query to run here. A server that rejects noCursorTimeout therefore
        // raises MongoQueryException inside this try, and the cursor is reopened without the
        // option.
        targetCursor = findIterable.noCursorTimeout(true).iterator();
        targetCursor.hasNext();
      } catch(MongoQueryException e) {
        Logger.info("'noCursorTimeout' has been automatically disabled for the following reason: %s", e.getMessage());
        targetCursor =  findIterable.noCursorTimeout(false).iterator();
      }

      BATCH:
      for (boolean hasMoreDocuments = true; hasMoreDocuments;) {
        // Load batch of documents
        List currentTargetBatch = new ArrayList();
        // Reads up to batchSize documents. A document lacking any key field is counted in
        // targetMissingKeyFields and in nTargetDocuments, but it is not compared.
        for (int i = 0; i < config.getBatchSize(); i++) {
          if (aborted) {
            break BATCH;
          }
          if (targetCursor.hasNext()) {
            Document document = (Document) targetCursor.next();
            if (extractKeyValues(document, config.getKeyFields()) == null) {
              targetMissingKeyFields++;
            } else {
              currentTargetBatch.add(document);
            }
            nTargetDocuments++;
          } else {
            hasMoreDocuments = false;
            break;
          }
        }

        // A batch is empty when the cursor is exhausted or when every document lacked a key; the
        // loop condition then decides whether to go on.
        if (currentTargetBatch.isEmpty()) {
          continue;
        }

        // Load matching documents
        Map keyToTargetDocuments = new HashMap();
        // In this pass keyToTargetDocuments maps key values to the _ids of matching source
        // documents, despite its name. One query per batch fetches every source document whose key
        // matches any key in the batch, still limited by the source filter.
        MongoCursor sourceCursorB = sourceCollection.find(buildMatchFilter(currentTargetBatch, sourceFilter, config.getKeyFields())).projection(buildProjection(config.getKeyFields(), sourceProjection, true)).iterator();
        while (sourceCursorB.hasNext()) {
          if(aborted) {
            break BATCH;
          }
          Document document = (Document) sourceCursorB.next();
          // Keys are ArrayLists of values, so lookups use order-sensitive list equality and each
          // value's own equals.
          Collection key = extractKeyValues(document, config.getKeyFields());
          ((Collection) keyToTargetDocuments.computeIfAbsent(key, (Function<Collection, Collection>) collection -> new ArrayList())).add(document.get("_id"));
        }
        sourceCursorB.close();

        // Compare each document to all matching ones, if any
        for (Document targetDocument : (List<Document>) currentTargetBatch) {

          if(aborted) {
            break BATCH;
          }

          Collection keyValues = extractKeyValues(targetDocument, config.getKeyFields());
          Map keyFields2 = extractKey(targetDocument, config.getKeyFields());

          Collection sourceIds = (Collection) keyToTargetDocuments.get(keyValues);

          // A target with no source match is target-only. A target with exactly one match is left
          // for pass 2 to compare.
          if (sourceIds == null) {
            targetOnlyIds.add(targetDocument.get("_id"));

            // collect differing fields
            differentFields.addAll(diffCollector.collect(null, targetDocument));

          } else if (sourceIds.size() > 1) {
            // Groups are keyed by key values and shared with pass 2, which adds to the same group.
            DuplicateGroup multipleMatch = (DuplicateGroup) multipleMatches.get(keyValues);
            if (multipleMatch == null) {
              multipleMatch = new DuplicateGroup(keyFields2);
              multipleMatches.put(keyValues, multipleMatch);
            }

            // collect ids
            multipleMatch.getTargetIds().add(targetDocument.get("_id"));
            for (Object sourceId : sourceIds) {
              if (! multipleMatch.getSourceIds().contains(sourceId)) {
                multipleMatch.getSourceIds().add(sourceId);
              }
            }
          }
        }
        // Kept so that pass 2 can report progress on top of the target count. Example: 100 targets
        // and 50 sources give a total of 150; done is 100 after pass 1 and 120 after a first
        // source batch of 20.
        nTargetProgress = nTargetDocuments;
        setProgress(nTargetProgress, nTotal);
      }

      targetCursor.close();

      // After an abort, pass 1 leaves its loop but pass 2 still opens its cursor; its first
      // aborted check then exits as well.
      notifyMessage("(2/2) Comparing source and target documents");

      // Search source
      findIterable = sourceCollection.find(sourceFilter).projection(buildProjection(config.getKeyFields(), sourceProjection, true));

      MongoCursor sourceCursor;

      try {
        sourceCursor = findIterable.noCursorTimeout(true).iterator();
        sourceCursor.hasNext();
      } catch(MongoQueryException e) {
        Logger.info("'noCursorTimeout' has been automatically disabled for the following reason: %s", e.getMessage());
        sourceCursor =  findIterable.noCursorTimeout(false).iterator();
      }

      BATCH:
      for (boolean hasMoreDocuments = true; hasMoreDocuments;) {
        // Load batch of documents
        List currentSourceBatch = new ArrayList();
        for (int i = 0; i < config.getBatchSize(); i++) {
          if (aborted) {
            break BATCH;
          }
          if (sourceCursor.hasNext()) {
            Document document = (Document) sourceCursor.next();
            if (extractKeyValues(document, config.getKeyFields()) == null) {
              sourceMissingKeyFields++;
            } else {
              currentSourceBatch.add(document);
            }
            nSourceDocuments++;
          } else {
            hasMoreDocuments = false;
            break;
          }
        }

        if (currentSourceBatch.isEmpty()) {
          continue;
        }

        // Load matching documents
        Map keyToTargetDocuments = new HashMap();
        // Here the map holds whole target documents, which the single-match comparison needs.
        // sourceCursorB iterates the target collection, filtered by the target filter and by the
        // keys from this source batch.
        MongoCursor sourceCursorB = targetCollection.find(buildMatchFilter(currentSourceBatch, targetFilter, config.getKeyFields())).projection(buildProjection(config.getKeyFields(), targetProjection, true)).iterator();
        while (sourceCursorB.hasNext()) {
          if(aborted) {
            break BATCH;
          }
          Document document = (Document) sourceCursorB.next();
          Collection key = extractKeyValues(document, config.getKeyFields());
          ((List) keyToTargetDocuments.computeIfAbsent(key, (Function<Collection, List>) collection -> new ArrayList())).add(document);
        }
        sourceCursorB.close();
        
        // Compare each document to all matching ones, if any
        for (Document sourceDocument : (List<Document>) currentSourceBatch) {

          if(aborted) {
            break BATCH;
          }

          Collection keyFields = extractKeyValues(sourceDocument, config.getKeyFields());
          Map keyFields2 = extractKey(sourceDocument, config.getKeyFields());

          List targetDocuments = (List) keyToTargetDocuments.get(keyFields);
          Document targetDocument;
          
          if(targetDocuments == null || targetDocuments.isEmpty()) {
            sourceOnlyIds.add(sourceDocument.get("_id"));

            // collect differing fields
            differentFields.addAll(diffCollector.collect(sourceDocument, null));

          } else if (targetDocuments.size() > 1) {
            DuplicateGroup multipleMatch = (DuplicateGroup) multipleMatches.get(keyFields);
            if (multipleMatch == null) {
              multipleMatch = new DuplicateGroup(keyFields2);
              multipleMatches.put(keyFields, multipleMatch);
            }

            multipleMatch.getSourceIds().add(sourceDocument.get("_id"));
            for (Object o : targetDocuments) {
              Document targetDocument1 = (Document) o;

              if(aborted) {
                break BATCH;
              }

              if (! multipleMatch.getTargetIds().contains(targetDocument1.get("_id"))) {
                multipleMatch.getTargetIds().add(targetDocument1.get("_id"));
              }
            }
          } else {
            // exactly one matching target document
            targetDocument = (Document) targetDocuments.get(0);

            // SPECIFIC_FIELDS compares only the configured paths. Any other flag compares whole
            // documents, first stripping the ignored paths when the flag is IGNORE_FIELDS.
            if(config.getFlags() == CompareFlags.SPECIFIC_FIELDS) {
              if(matchesSpecificFields(sourceDocument, targetDocument, config)) {
                nMatchingDocuments++;
              } else {
                differences.add(new Pair(sourceDocument.get("_id"), targetDocument.get("_id")));

                // collect differing fields
                differentFields.addAll(diffCollector.collect(sourceDocument, targetDocument));
              }
            } else {
              // Both _ids are read before the removal below, because an ignore path could remove
              // _id itself.
              final Object targetKey = targetDocument.get("_id");
              final Object sourceKey = sourceDocument.get("_id");
    
              if(config.getFlags() == CompareFlags.IGNORE_FIELDS) {
                for(FieldSpec ignoreField : (Iterable<FieldSpec>) config.getIgnoreFields()) {
                  // Remove ignored fields, if any
                  DocumentConverter.removeByPath(sourceDocument, ignoreField.fieldName);
                  DocumentConverter.removeByPath(targetDocument, ignoreField.fieldName);
                }
              }
    
              // The documents were edited in place above, so both this comparison and
              // diffCollector see them without the ignored paths.
              if (BsonComparator.equalDocuments(sourceDocument, targetDocument, config)) {
                nMatchingDocuments++;
              } else {
                differences.add(new Pair(sourceKey, targetKey));
  
                // collect differing fields
                differentFields.addAll(diffCollector.collect(sourceDocument, targetDocument));
              }
            }
          }
        }
        setProgress(nTargetProgress + nSourceDocuments, nTotal);

      }
      sourceCursor.close();

      // The finally block still runs after this return, filling the result and calling finish.
      return result;

    } catch (Exception e) {
      // Marks the run as aborted so that finish reports it.
      aborted = true;

      Logger.error(e, "Comparison failed");

      if(shell == null || shell.isDisposed() || shell.getDisplay().isDisposed()) {
        return result;
      }

      // The dialog is posted to the SWT UI thread. The shell is checked again there because it may
      // be disposed before the task runs.
      shell.getDisplay().asyncExec(() -> {
        if(shell.isDisposed()) {
          return;
        }
        MessageDialogs.showErrorWithCause(shell, "Comparison", "Comparison failed", e);
      });

      return result;

    } finally {
      // Runs on success, abort and exception alike, so a partial result is stored and listeners
      // always get onFinish.
      result.setDifferences(differences);
      result.setSourceOnlyIds(sourceOnlyIds);
      result.setTargetOnlyIds(targetOnlyIds);
      result.setMultipleMatchIds(multipleMatches.values());
      result.setSourceMissingKeyCount(sourceMissingKeyFields);
      result.setTargetMissingKeyCount(targetMissingKeyFields);
      result.setSourceCount(nSourceDocuments);
      result.setTargetCount(nTargetDocuments);
      result.setMatchedCount(nMatchingDocuments);

      // differentFields is a LinkedHashSet, so each field appears once, in first-seen order.
      result.setDifferingFields(new LinkedList(differentFields));

      finish(result, aborted);
    }
  }

  private boolean matchesSpecificFields(Document sourceDocument, Document targetDocument, ComparisonConfig config) {
    // Values are fetched by path and compared with Objects.equals, so two null values match, and
    // an empty compare list makes every pair match.
    for(FieldSpec fieldSpec : (Iterable<FieldSpec>) config.getCompareFields()) {
      Object sourceField = DocumentConverter.getValueByPath(sourceDocument, fieldSpec.fieldName);
      Object targetField = DocumentConverter.getValueByPath(targetDocument, fieldSpec.fieldName);
      if(!Objects.equals(sourceField, targetField)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The parameter is named targetDocuments, but pass 2 passes the source batch; key values are
   * read from whichever batch is given.
   */
  private Document buildMatchFilter(List targetDocuments, Document userFilter, FieldSet keyFields) {
    Document or = new Document();
    // One key field gives {code: {$in: [v1, v2]}}. Several key fields give {$or: [{a: 1, b: 2},
    // {a: 3, b: 4}]}, with one clause per document.
    if (keyFields.size() == 1) {
      String keyFieldName = keyFields.get(0).fieldName;

      List inList = new ArrayList();
      for (Document doc : (List<Document>) targetDocuments) {
        inList.add(DocumentConverter.getValueByPath(doc, keyFieldName));
      }

      or.append(keyFields.get(0).fieldName, new Document("$in", inList));
    } else {

      List orList = new ArrayList();

      for (Document doc : (List<Document>) targetDocuments) {
        Document orSpec = new Document();
        for (FieldSpec fieldSpec : (Iterable<FieldSpec>) keyFields) {
          orSpec.put(fieldSpec.fieldName, DocumentConverter.getValueByPath(doc, fieldSpec.fieldName));
        }
        orList.add(orSpec);
      }

      or = new Document("$or", orList);
    }

    if (userFilter.isEmpty()) {
      return or;
    }

    // A non-empty user filter is kept by combining the two as {$and: [userFilter, keyFilter]}.
    List andComponents = new ArrayList();
    andComponents.add(userFilter);
    andComponents.add(or);

    return new Document("$and", andComponents);
  }

  private Document parseJson(String filterString, String configItem) {
    // Blank input and parse errors both yield an empty Document after a warning. As a filter it
    // matches every document, and as a projection it is treated as inclusion.
    if (StringUtils.isBlank(filterString)) {
      Logger.warn("Unexpected blank or null json expression in '" + configItem + ": " + filterString + "'.");
      return new Document();
    }
    try {
      return BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(filterString, false));
    } catch (DocumentParseException e) {
      Logger.warn(e, "Unable to parse json expression in '" + configItem + ": " + filterString + "'.");
      return new Document();
    }
  }

  @Override
  public void cancel() {
    // Only sets the flag; run notices it at its next check.
    this.aborted = true;
  }

  @Override
  public boolean isCancelled() {
    return aborted;
  }

  private static Map extractKey(Document document, FieldSet keyFields) {
    Map key = new HashMap();

    for(FieldSpec field : (Iterable<FieldSpec>) keyFields) {
      Object keyValue = DocumentConverter.getValueByPath(document, field.fieldName);
      // Any key field with a null value makes the whole key null, which callers count as a missing
      // key.
      if (keyValue == null) {
        return null;
      }
      key.put(field.fieldName, keyValue);
    }

    return key;
  }

  private static Collection extractKeyValues(Document document, FieldSet keyFields) {
    Map key = extractKey(document, keyFields);
    if(key == null) {
      return null;
    }

    // Values follow the HashMap's iteration order, not the FieldSet order.
    return new ArrayList(key.values());
  }
}

/*
 * Fans each source document out into documents for several target collections by running an
 * ordered list of Transformation steps, then writes the results through one
 * CollectionDocumentExporter per target. start opens every exporter and the export log, write is
 * called per source document, flush passes through to each exporter, and close shuts the exporters
 * and ends the log. Messages that transformations report while running are appended to that log.
 */
package t3.eldanex.reschema;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.utils.bson2.BsonConverter;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.export.sink.DocumentSink;
import t3.utils.export.sink.SkipListener;

public class DocumentExporter implements DocumentSink {
    private Map<CollectionRef, CollectionDocumentExporter> writers;
    private List<Transformation> tasks;
    private File logFile;
    private PrintWriter logWriter;

    public DocumentExporter(Map<CollectionRef, CollectionDocumentExporter> writers, List<Transformation> tasks, File logFile) {
        this.writers = writers;
        this.tasks = tasks;
        this.logFile = logFile;
    }

    @Override
    public void start() {
        for (Entry<CollectionRef, CollectionDocumentExporter> entry : writers.entrySet()) {
            entry.getValue().start();
        }

        try {
            // If the log can't be opened, logWriter stays null; write and close check for null, so
            // the export still runs, just without a log.
            logWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
        } catch (IOException e) {
            Logger.error("Failed to write to export log");
        }
    }

    @Override
    public void write(RootDocument context, Document document, SkipListener skipListener) {
        // every target collection starts with one empty document that the transformations fill in turn
        Map<CollectionRef, List<RootDocument>> documentsGrouped = new HashMap<>();
        for (Entry<CollectionRef, CollectionDocumentExporter> entry : writers.entrySet()) {
            List<RootDocument> list = new ArrayList<RootDocument>();
            list.add(new RootDocument());
            documentsGrouped.put(entry.getKey(), list);
        }

        // Each transformation takes the current documents of its own collection and runs once per
        // document. Example: if the first step for collection A turns the empty seed into two
        // documents and a second step also targets A, that second step runs twice, once on each of
        // them.
        for (Transformation transform : tasks) {
            CollectionRef collection = transform.getCollection();
            List<RootDocument> documents = documentsGrouped.get(collection);
            // The collection's entry is replaced before the loop, so results added for the same
            // collection go into the new list instead of the one being iterated.
            documentsGrouped.put(collection, new ArrayList<RootDocument>());

            for (RootDocument doc : documents) {
                Map<CollectionRef, List<RootDocument>> newDocs = transform.execute(doc, context, message -> {
                    if (logWriter != null) {
                        logWriter.println(message);
                    }
                }).getResults();
                for (Entry<CollectionRef, List<RootDocument>> newList : newDocs.entrySet()) {
                    List<RootDocument> list = documentsGrouped.get(newList.getKey());
                    // Results for a collection that has no exporter are dropped.
                    if (list != null) {
                        list.addAll(newList.getValue());
                    }
                }
            }
        }

        // Every group is written as it stands, so a collection no transformation consumed still
        // writes its single empty seed document.
        for (Entry<CollectionRef, List<RootDocument>> list : documentsGrouped.entrySet()) {
            CollectionDocumentExporter exporter = writers.get(list.getKey());
            for (RootDocument doc : list.getValue()) {
                exporter.write(doc, BsonConverter.toDocument(doc), skipListener);
            } 
        }
    }

    @Override
    public void close() {
        for (Entry<CollectionRef, CollectionDocumentExporter> entry : writers.entrySet()) {
            entry.getValue().close();
        }

        if (logWriter != null) {
            logWriter.println("Reschema finished.");
            logWriter.close();
        }
    }

    @Override
    public void flush(SkipListener skipListener) {
        for (Entry<CollectionRef, CollectionDocumentExporter> entry : writers.entrySet()) {
            entry.getValue().flush(skipListener);
        }
    }
}

/*
 * Holds an aggregate command's target database and collection together with its pipeline stages
 * and options, as built by ShellRedirect.fromDocument through the package-private constructor.
 * toString prints it under the label "ShellQueryInfo".
 */
package t3.utils.shell;

import java.util.List;

import org.bson.Document;

public class AggregateQueryInfo extends ShellRedirect {
    private final List pipeline;
    private final Document options;

    AggregateQueryInfo(String database, String collection, List pipeline, Document options) {
        super(database, collection);
        this.pipeline = pipeline;
        this.options = options;
    }

    public List getPipeline() {
        return pipeline;
    }

    public Document getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabase() + '\'' +
                ", collection='" + getCollection() + '\'' +
                ", pipeline=" + pipeline +
                ", options=" + options +
                '}';
    }
}

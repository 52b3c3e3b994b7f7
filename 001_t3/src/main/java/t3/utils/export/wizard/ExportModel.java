package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionView;
import app.utils.connman.MongoConnection;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.wizard2.ExportOptions;
import t3.utils.export.wizard2.ExportSourceType;
import t3.utils.export.wizard2.ExportType;

/**
 * Mutable state shared by a wizard and all its pages through public fields. By default the source
 * is a connection-tree item and the type is JSON.
 */
public class ExportModel {
    public ExportSourceType sourceType = ExportSourceType.CONNECTION_TREE_ITEM;
    public boolean loaded = false;

    public CollectionView findQuery;
    public AggregateQuery aggregateQuery;

    public ExportOptions options;

    public Set collections;
    public Set databases;

    /**
     * Starts empty. SingleSourceWizard replaces it with the caller's list.
     */
    public List sources = new ArrayList();
    public CollectionRef collection;

    public boolean singleSource = false;

    public ExportType exportType = ExportType.JSON;

    /** set when the sources come from a query result, which allows every format */
    public boolean fromQueryResult = false;

    public MongoConnection connection = null;
    public String databaseName = null;

    public boolean needsRefresh = false;

    /** whether the fields are scanned again for the chosen source */
    public boolean rescanFields = false;

    /** the source a find query is run on, and the query and sort restored into its page */
    public ExportSource sourceCollection;
    public String savedQuery;
    public String savedSort;
}

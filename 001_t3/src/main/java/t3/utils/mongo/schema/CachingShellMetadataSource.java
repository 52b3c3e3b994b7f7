package t3.utils.mongo.schema;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import t3.utils.mongo.session.runner.ShellRunner;
import t3.utils.shell.MongoShell;

/**
 * A shell runner that keeps its answers for a minute, so that typing does not run a shell command
 * per key stroke. Failed (null) answers are not kept.
 */
public class CachingShellMetadataSource extends ShellRunner {

    private final Cache<String, Object> cache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.MINUTES).build();

    public CachingShellMetadataSource(MongoShell shell) {
        super(shell);
    }

    public void clearCache() {
        cache.invalidateAll();
    }

    private <T> T cached(String key, Supplier<T> loader) {
        Object value = cache.getIfPresent(key);
        if (value == null) {
            value = loader.get();
            if (value != null) {
                cache.put(key, value);
            }
        }
        return (T) value;
    }

    @Override
    public List listDatabases() {
        return cached("databases", super::listDatabases);
    }

    @Override
    public List listCollections(String databaseName) {
        return cached("collections\u0000" + databaseName, () -> super.listCollections(databaseName));
    }

    @Override
    public List listCollectionsInDatabase(String databaseName) {
        return cached("collectionsIn\u0000" + databaseName, () -> super.listCollectionsInDatabase(databaseName));
    }

    @Override
    public Map getSampleDocumentsOfExpression(String expression) {
        return cached("expression\u0000" + expression, () -> super.getSampleDocumentsOfExpression(expression));
    }

    @Override
    public Map getSampleDocuments(String database, String collection) {
        return cached("sample\u0000" + database + "\u0000" + collection, () -> super.getSampleDocuments(database, collection));
    }

    @Override
    public Map getSampleDocumentsByDbExpr(String database, String collection) {
        return cached("sampleExpr\u0000" + database + "\u0000" + collection,
                () -> super.getSampleDocumentsByDbExpr(database, collection));
    }
}

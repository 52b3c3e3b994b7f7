/*
 * Persists one default query per connection, database and collection in a settings file in the
 * roaming directory. Each triple is hashed into a key; store writes the bookmark content as JSON,
 * or an empty string to clear it, and saves at once, while load turns a missing or empty entry
 * into a shared empty query and otherwise rebuilds a Bookmark from the stored JSON.
 */
package t3.utils.bookmarks;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;

import t3.utils.AppPaths;
import t3.utils.JsonUtils;
import t3.utils.TextUtils;
import t3.utils.appprops.PropertyStore;
import app.utils.connman.MongoConnection;

class QueryCache {
  private static final Bookmark emptyQuery = new Bookmark(
      "{ query: \"{}\", projection: \"{}\", sort: \"{}\" }");

  private PropertyStore settingsStore = openSettings(
      AppPaths.resolveInRoamingDirectory("default-queries.settings").toFile());

  private static PropertyStore
      openSettings(File file) {
    return PropertyStore.create(1024 * 1024, file);
  }

  // --------------------------------------------------------------------------
  // Static util

  private static String cacheKey(MongoConnection conState, String databaseName, String collectionName) {
    // A null connection contributes an empty id, so queries made without a connection are keyed by
    // database and collection alone.
    String cs =
        Optional.ofNullable(conState).map(c -> c.getConnectionId().toString())
            .orElse("");
    // NUL separators keep the fields apart, so database "ab" with collection "c" and database "a"
    // with collection "bc" hash to different keys; null names count as empty.
    String key = cs + '\0' + TextUtils.nullToEmpty(databaseName) + '\0'
        + TextUtils.nullToEmpty(collectionName);
    return Hashing.md5().hashString(key, StandardCharsets.UTF_8).toString();
  }

  // --------------------------------------------------------------------------

  void store(MongoConnection conState, String databaseName,
      String collectionName, Bookmark defaultBookmark) {
    if (defaultBookmark == null) {
      settingsStore.put(cacheKey(conState, databaseName, collectionName), "");
    } else {
      settingsStore.put(cacheKey(conState, databaseName, collectionName),
          JsonUtils.toJson(defaultBookmark.getContent()));
    }
    settingsStore.save();
  }

  Bookmark load(MongoConnection conState, String databaseName,
      String collectionName) {
    String stored = settingsStore.get(cacheKey(conState, databaseName, collectionName));
    if (Strings.isNullOrEmpty(stored)) {
      return emptyQuery;
    }
    Map<String, Object> bson = (Map<String, Object>) JsonUtils.parse(stored);
    return new Bookmark(new Document(bson).toJson());
  }
}

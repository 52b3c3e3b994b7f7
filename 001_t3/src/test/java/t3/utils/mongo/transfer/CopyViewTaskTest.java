/*
 * Tests that CopyViewTask copies a view from one database to another under a new name, on an
 * in-memory server whose backend records view creations. The test creates view "big" on "orders"
 * in "shop" and runs the task with one connection as both source and target. It then checks the
 * create command recorded for backup.Copy_of_big. The task reports through a callback given an
 * error and a name, and the test expects that error to be null.
 */
package t3.utils.mongo.transfer;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import io.netty.channel.Channel;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.MongoConnector;

/** Pasting a view: the view is created in the target database under the name chosen for it. */
class CopyViewTaskTest {

	/** The memory backend keeps views as plain collections and ignores the listCollections filter:
	 * this one remembers the create commands and lists a view by name with its definition. */
	static class ViewBackend extends MemoryBackend {
		/**
		 * Each view's create command, keyed as database dot view name, so listCollections can
		 * report the view with its definition.
		 */
		final Map<String, de.bwaldvogel.mongo.bson.Document> created = new HashMap<>();

		@Override
		public de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String db, String command,
				de.bwaldvogel.mongo.bson.Document query) {
			// Only a create with viewOn is a view; plain collection creates are not recorded.
			if (command.equals("create") && query.containsKey("viewOn")) {
				created.put(db + "." + query.get("create"), query);
			}
			// The memory backend still runs the create, so the view also exists there as a plain
			// collection.
			de.bwaldvogel.mongo.bson.Document reply = super.handleCommand(channel, db, command, query);
			if (command.equals("listCollections")) {
				Object name = ((de.bwaldvogel.mongo.bson.Document) query.get("filter")).get("name");
				List<?> batch = (List<?>) ((de.bwaldvogel.mongo.bson.Document) reply.get("cursor")).get("firstBatch");
				// Keeps only the first-batch entries whose name equals the filter's name; the list
				// is changed in place, so the reply carries the shortened batch.
				batch.removeIf(c -> !((de.bwaldvogel.mongo.bson.Document) c).get("name").equals(name));
				for (Object o : batch) {
					de.bwaldvogel.mongo.bson.Document c = (de.bwaldvogel.mongo.bson.Document) o;
					// If the filtered name was created as a view, its entry gets type "view" and
					// options holding viewOn and pipeline, as the task expects to read them.
					de.bwaldvogel.mongo.bson.Document view = created.get(db + "." + name);
					if (view != null) {
						c.put("type", "view");
						c.put("options", new de.bwaldvogel.mongo.bson.Document("viewOn", view.get("viewOn"))
								.append("pipeline", view.get("pipeline")));
					}
				}
			}
			return reply;
		}
	}

	@Test
	void viewIsCreatedUnderTargetNameInTargetDatabase() throws Exception {
		ViewBackend backend = new ViewBackend();
		MongoServer server = new MongoServer(backend);
		try {
			InetSocketAddress a = server.bind();
			MongoConnectionInfo mci = MongoConnectionInfo.createDefault();
			mci.setStandaloneServer(new DBServerDescription("127.0.0.1", a.getPort()));
			MongoConnection conn = MongoConnector.getInstance().connectSimple(mci);
			conn.getDatabase("shop").getCollection("orders").insertOne(new Document("x", 1));
			conn.getDatabase("shop").createView("big", "orders", List.of(new Document("$match", new Document("x", 1))));

			// Starts as an error, so a task that never calls back fails the null check below.
			AtomicReference<Throwable> error = new AtomicReference<>(new AssertionError("no callback"));
			// Arguments: source and target connection, source database and view, target database
			// and new name, then the callback.
			new CopyViewTask(conn, conn, "shop", "big", "backup", "Copy_of_big", (e, name) -> error.set(e)).run();

			assertNull(error.get());
			de.bwaldvogel.mongo.bson.Document create = backend.created.get("backup.Copy_of_big");
			assertNotNull(create, backend.created.keySet().toString());
			assertEquals("orders", create.get("viewOn"));
			// The copied pipeline keeps its single $match stage.
			assertEquals(1, ((List<?>) create.get("pipeline")).size());
			// Exactly two views exist: the original from setup and the copy, and no other view was
			// created, for example under the new name in "shop".
			assertEquals(Set.of("shop.big", "backup.Copy_of_big"), backend.created.keySet());
		} finally {
			// Stops the server even when an assertion fails.
			server.shutdownNow();
		}
	}
}

/*
 * Checks the user and role jobs of MongoRoleManager. The script builders turn a user or role into
 * a "use db" line plus a runCommand document. collectUsers fills a UserDirectory from a usersInfo
 * reply. The create, drop and grant jobs report through success or error callbacks, and the tests
 * pass Runnable::run as their executor.
 */
package t3.utils.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.ActionNode;
import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.PrivilegeNode;
import t3.utils.access.model.Resource;
import t3.utils.access.model.Role;
import t3.utils.access.model.UserDirectory;
import testsupport.InMemoryMongo;

/**
 * Users and roles. The in-memory server has no user or role commands, so the jobs are checked on
 * the commands they build (the scripts the dialogs show) and on the replies they read.
 */
class MongoRoleManagerTest {

    private final MongoRoleManager manager = new MongoRoleManager();

    /**
     * Builds a new user on each call with a password, custom data from generateUserScript, and two
     * roles on different databases, so a test can change one copy without affecting the others.
     */
    private ConnectionUser ann() throws Exception {
        ConnectionUser user = new ConnectionUser("ann", "shop");
        user.setPassword("s3cret");
        // generateUserScript turns unquoted shell text into the quoted form the scripts print,
        // seen below as { "team" : "sales" }.
        user.setCustomData(manager.generateUserScript("{ team: 'sales' }"));
        user.addRoles(List.of(new Role("read", "shop"), new Role("readWrite", "reports")));
        return user;
    }

    @Test
    void addUserAndEditUserBuildTheirCommands() throws Exception {
        String roles = "\"roles\" : [ { \"role\" : \"read\", \"db\" : \"shop\" }, { \"role\" : \"readWrite\", \"db\" : \"reports\" } ]";
        // The create script writes its fields in a fixed order: user name, password, custom data,
        // then roles, each role as its role name and db.
        assertEquals("use shop\ndb.runCommand({ \"createUser\" : \"ann\", \"pwd\" : \"s3cret\", \"customData\" : { \"team\" : \"sales\" }, "
                + roles + " });", manager.createUserScript("shop", ann()));

        // When the third argument equals the user's name, the script is an updateUser command that
        // still carries the password.
        String same = manager.renameUserScript("shop", ann(), "ann");
        assertTrue(same.startsWith("use shop\ndb.runCommand({ \"updateUser\" : \"ann\", \"pwd\""), same);

        ConnectionUser noPassword = ann();
        noPassword.setPassword("");
        // With an empty password and a different name, the script holds a dropUser for the name
        // passed in and a createUser for the user's own name. In that createUser, customData
        // follows the name directly, so no pwd field is written.
        String renamed = manager.renameUserScript("shop", noPassword, "anne");
        assertTrue(renamed.contains("db.runCommand({ \"dropUser\" : \"anne\" });"), renamed);
        assertTrue(renamed.contains("db.runCommand({ \"createUser\" : \"ann\", \"customData\""), renamed);
    }

    @Test
    void addRoleAndEditRoleSendOwnPrivilegesAndRolesOnly() {
        Role role = new Role("auditor", "shop");
        PrivilegeNode orders = new PrivilegeNode();
        orders.setResource(Resource.of("shop", "orders"));
        orders.getActions().add(new ActionNode("find"));
        orders.getActions().add(new ActionNode("insert"));
        role.getPrivileges().add(orders);
        PrivilegeNode cluster = new PrivilegeNode();
        // A cluster resource is written as { "cluster" : true } instead of a db and collection
        // pair.
        cluster.setResource(Resource.cluster());
        cluster.getActions().add(new ActionNode("serverStatus"));
        role.getPrivileges().add(cluster);
        role.getRoles().add(new Role("read", "shop"));
        // Only the roles list reaches the command: the inherited readAnyDatabase role is absent
        // from the expected text, where read on shop stands alone.
        role.getInheritedRoles().add(new Role("readAnyDatabase", "admin"));

        String privileges = "\"privileges\" : [ { \"resource\" : { \"db\" : \"shop\", \"collection\" : \"orders\" }, \"actions\" : [ \"find\", \"insert\" ] }, "
                + "{ \"resource\" : { \"cluster\" : true }, \"actions\" : [ \"serverStatus\" ] } ], \"roles\" : [ { \"role\" : \"read\", \"db\" : \"shop\" } ] });";
        assertEquals("use shop\ndb.runCommand({ \"createRole\" : \"auditor\", " + privileges, manager.createRoleScript("shop", role));
        // updateRole carries the same body as createRole and differs only in the command name;
        // endsWith skips the leading use line.
        assertTrue(manager.updateRoleScript("shop", role).endsWith("{ \"updateRole\" : \"auditor\", " + privileges));
    }

    @Test
    void listUsersReadsTheUsersInfoReply() {
        // Two users: ann has direct roles, inherited roles and custom data, while bob has an empty
        // roles list and no custom data.
        Document reply = Document.parse("{ users: [ { user: 'ann', db: 'shop', customData: { team: 'sales' },"
                + " roles: [ { role: 'read', db: 'shop' } ], inheritedRoles: [ { role: 'read', db: 'shop' }, { role: 'dbAdmin', db: 'shop' } ] },"
                + " { user: 'bob', db: 'shop', roles: [] } ], ok: 1 }");
        UserDirectory directory = new UserDirectory();
        // The database name is passed separately from the reply.
        MongoRoleManager.collectUsers(reply, "shop", directory);

        ConnectionUser ann = directory.findUser("ann");
        assertEquals(List.of(new Role("read", "shop")), ann.getRoles());
        // Inherited roles are kept in their own list, and both entries stay even though one
        // repeats a direct role.
        assertEquals(2, ann.getInheritedRoles().size());
        // formatCustomData prints the custom data as JSON with quoted keys and a colon followed by
        // a space.
        assertTrue(manager.formatCustomData(ann).contains("\"team\": \"sales\""), manager.formatCustomData(ann));
        // filterByRole finds ann for read on shop and leaves out bob, who has no roles.
        assertEquals(List.of(ann), directory.filterByRole(new Role("read", "shop")));
        assertTrue(directory.findUser("bob").getRoles().isEmpty());
    }

    @Test
    void failedCreateDropAndGrantReachTheirErrorHandlers() throws Exception {
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection connection = mongo.connect();

            CompletableFuture<Object> created = new CompletableFuture<>();
            // The error callback completes the same future as the success callback, so the
            // instanceof check tells which of the two fired.
            manager.createUser(connection, "shop", ann(), user -> created.complete(user), created::complete, Runnable::run);
            assertTrue(created.get(20, TimeUnit.SECONDS) instanceof Throwable);

            ConnectionUser bob = new ConnectionUser("bob", "shop");
            CompletableFuture<Object[]> dropped = new CompletableFuture<>();
            // The success callback gets one value and the error callback three: the users dropped
            // so far, the user that failed and the error. The array length therefore shows which
            // callback ran.
            manager.dropUsers(connection, "shop", List.of(bob), done -> dropped.complete(new Object[] {done}),
                    (done, failed, error) -> dropped.complete(new Object[] {done, failed, error}), Runnable::run);
            Object[] outcome = dropped.get(20, TimeUnit.SECONDS);
            assertEquals(3, outcome.length);
            // Nothing was dropped before bob failed, and the failed user handed back is the very
            // object passed in.
            assertTrue(((List<?>) outcome[0]).isEmpty());
            assertSame(bob, outcome[1]);
            assertNotNull(outcome[2]);

            CompletableFuture<Object> granted = new CompletableFuture<>();
            manager.grantRolesToUsers(connection, List.of(bob), List.of(new Role("read", "shop")),
                    granted::complete, (done, failed, error) -> granted.complete(failed), Runnable::run);
            assertSame(bob, granted.get(20, TimeUnit.SECONDS));
            // A failed grant leaves the user's local role list unchanged.
            assertTrue(bob.getRoles().isEmpty());
        }
    }
}

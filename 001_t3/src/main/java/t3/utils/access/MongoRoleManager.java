/*
 * Runs MongoDB user and role administration: each public async entry point pairs a work task with
 * a completion task and hands both to AsyncRunner, passing them the same result list, directory or
 * one-slot holder array. The package-visible load and OnServer methods run database commands on
 * the primary and turn a non-ok reply into an IllegalArgumentException carrying the reply JSON.
 * Private builders turn ConnectionUser and Role objects into createUser, updateUser, dropUser,
 * createRole and updateRole command documents, which feed the user OnServer calls and the
 * generated shell scripts. A static table loaded once from a bundled CSV supplies privilege action
 * descriptions.
 */
package t3.utils.access;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.TriConsumer;
import t3.utils.TextUtils;
import t3.utils.access.model.ActionNode;
import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.PrivilegeNode;
import t3.utils.access.model.Resource;
import t3.utils.access.model.Role;
import t3.utils.access.model.RoleType;
import t3.utils.access.model.UserDirectory;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.async.AsyncRunner;
import t3.utils.export.ExportFormat;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.result.ResultChecker;
import t3.utils.json.DocumentParseException;

/**
 * Allows to manage users, roles & permissions on MongoDB databases.
 */
public class MongoRoleManager {

    private static final String rolesKey = "roles";

    /**
     * This is the parser behind generateUserScript; one instance per manager is reused for every
     * call.
     */
    private final ExtendedJsonParser scriptBuilder = new ExtendedJsonParser();

    /**
     * Maps each action name to its description text. It is filled once by initialize, read by
     * listPrivilegeActions and lookupActionDescription, and stays empty when the CSV resource is
     * missing.
     */
    private static Map privilegeDescriptions;

    static {
        initialize();
    }

    /**
     * Each line is split at its first comma only, so descriptions may contain commas: the line
     * a,b,c stores key a with value b,c. Lines without a comma are logged and skipped, and a
     * repeated action name keeps the later line's text.
     */
    private static void initialize() {
        privilegeDescriptions = new HashMap();
        InputStream stream = MongoRoleManager.class.getResourceAsStream(
                "/t3/eldanex/mongodb/privilegeActionsMongoDB30.csv");
        if (null == stream) {
            Logger.error("Failed to access the list of available mongodb actions");
        } else {
            // The try-with-resources closes the scanner, and with it the resource stream.
            try (Scanner scanner = new Scanner(stream, StandardCharsets.UTF_8.toString())) {
                while (scanner.hasNextLine()) {
                    String row = scanner.nextLine();
                    String[] parts = row.split(",", 2);
                    if (parts.length != 2) {
                        Logger.warn("Unexpected privilege line: " + row);
                        continue;
                    }
                    privilegeDescriptions.put(parts[0], parts[1]);
                }
            }
        }
    }

    public MongoRoleManager() {
    }

    /**
     * The same list instance goes to both the load task and the completion task, so both work on
     * one accumulator.
     */
    public void fetchRoles(MongoConnection connection, String dbName, boolean withBuiltin, boolean showPrivileges, Function overlayFactory, Consumer<Throwable> onCompletion) {
        ArrayList list = new ArrayList();
        AsyncRunner.runAsync(
                new LoadRolesTask(this, connection, dbName, withBuiltin, showPrivileges, list),
                null,
                new FetchRolesCompletionTask(this, onCompletion, overlayFactory, list));
    }

    /**
     * Builds a Role from one rolesInfo entry. The type is set only when isBuiltin is present;
     * otherwise Role keeps its default.
     */
    private Role documentToRole(Document document) {
        Role role = new Role();
        role.setName(document.getString("role"));
        role.setDb(document.getString("db"));
        if (document.containsKey("isBuiltin")) {
            if (document.getBoolean("isBuiltin")) {
                role.setType(RoleType.BUILTIN);
            } else {
                role.setType(RoleType.USER);
            }
        }
        return role;
    }

    /**
     * Construct a Resource based on the given Document resource field.
     *
     * No error handling is done here. It is expected the resource is in a valid
     * format (which should be the case, as it was received from the server)
     *
     */
    private Resource documentToResource(Document document) {
        Resource resource;
        // cluster is tested before anyResource and missing flags read as false, so a document with
        // neither flag becomes a db and collection resource.
        if (document.getBoolean("cluster", false)) {
            resource = Resource.cluster();
        } else if (document.getBoolean("anyResource", false)) {
            resource = Resource.anyResource();
        } else {
            resource = Resource.of(TextUtils.nullToEmpty(document.getString("db")),
                    TextUtils.nullToEmpty(document.getString("collection")));
        }
        return resource;
    }

    private PrivilegeNode documentToPrivilege(Document document) {
        PrivilegeNode pri = new PrivilegeNode();
        pri.setResource(documentToResource(document.get("resource", Document.class)));
        List<String> actions = document.getList("actions", String.class);
        // Descriptions are always looked up as for version 3.0, which is the only version
        // lookupActionDescription serves, whatever server is connected.
        ServerVersion version = ServerVersion.of(3, 0);
        for (String action : actions) {
            ActionNode node = new ActionNode(action);
            node.setDescription(lookupActionDescription(action, version));
            pri.getActions().add(node);
        }
        return pri;
    }

    /**
     * Builds a name-and-db reference only; such a reference carries no type, privileges or nested
     * roles.
     */
    private Role documentToRoleRef(Document document) {
        Role ref = new Role();
        ref.setName(TextUtils.nullToEmpty(document.getString("role")));
        ref.setDb(TextUtils.nullToEmpty(document.getString("db")));
        return ref;
    }

    /**
     * Adds one Role per rolesInfo entry to accumulator, in reply order. The privileges,
     * inheritedPrivileges, roles and inheritedRoles lists are each optional in an entry and are
     * skipped when absent.
     */
    void loadRoles(MongoConnection connection, String dbName, boolean withBuiltin, boolean showPrivileges, ArrayList accumulator) {
        Document document = connection.getDatabase(dbName).runCommand(
                new Document("rolesInfo", 1)
                .append("showBuiltinRoles", withBuiltin)
                .append("showPrivileges", showPrivileges),
                ReadPreference.primary());
        // A non-ok reply throws with the reply JSON before anything is added to accumulator.
        if (!ResultChecker.isOk(document)) {
            throw new IllegalArgumentException(document.toJson());
        }
        List<Document> roles = document.getList("roles", Document.class);
        // A reply without a roles array logs a warning and leaves accumulator unchanged rather
        // than failing.
        if (roles == null) {
            Logger.warn("Failed to retrieve role information.");
            return;
        }
        for (Document roleDoc : roles) {
            Role role = documentToRole(roleDoc);
            List<Document> privileges = roleDoc.getList("privileges", Document.class);
            if (privileges != null) {
                for (Document pri : privileges) {
                    PrivilegeNode privilege = documentToPrivilege(pri);
                    role.getPrivileges().add(privilege);
                }
            }
            privileges = roleDoc.getList("inheritedPrivileges", Document.class);
            if (privileges != null) {
                for (Document pri : privileges) {
                    PrivilegeNode privilege = documentToPrivilege(pri);
                    role.getInheritedPrivileges().add(privilege);
                }
            }
            List<Document> roleRefs = roleDoc.getList("roles", Document.class);
            if (roleRefs != null) {
                for (Document ref : roleRefs) {
                    Role roleRef = documentToRoleRef(ref);
                    role.getRoles().add(roleRef);
                }
            }
            roleRefs = roleDoc.getList("inheritedRoles", Document.class);
            if (roleRefs != null) {
                for (Document ref : roleRefs) {
                    Role roleRef = documentToRoleRef(ref);
                    role.getInheritedRoles().add(roleRef);
                }
            }
            accumulator.add(role);
        }
    }

    /**
     * userDirectory is created here and handed to both the load task and the completion task, so
     * they share one directory.
     */
    public void fetchUsers(MongoConnection connection, String dbName, Function overlayFactory, Consumer<Throwable> onCompletion, Executor appWindow) {
        UserDirectory userDirectory = new UserDirectory();
        AsyncRunner.runAsync(
                new LoadUsersTask(this, connection, dbName, userDirectory),
                appWindow,
                new FetchUsersCompletionTask(this, onCompletion, overlayFactory, userDirectory));
    }

    /**
     * Turns a usersInfo reply into ConnectionUser entries. Every user is tagged with dbName, not
     * with any db field of the reply entry, and a null document adds nothing.
     */
    public static void collectUsers(Document document, String dbName, UserDirectory userDirectory) {
        if (document == null) {
            return;
        }
        List<Document> users = document.getList("users", Document.class);
        for (Document userDoc : users) {
            String name = userDoc.getString("user");
            ConnectionUser user = new ConnectionUser(name, dbName);
            user.setCustomData(BsonConverter.toRootField(userDoc.get("customData", Document.class)));
            user.addRoles(toRoleList(userDoc.getList("roles", Document.class)));
            // Inherited roles are added one at a time through addInheritedRole, while direct roles
            // go in as one batch through addRoles.
            toRoleList(userDoc.getList("inheritedRoles", Document.class)).forEach(user::addInheritedRole);
            userDirectory.addUser(user);
        }
    }

    /**
     * Keeps the role and db strings exactly as the reply gives them. A null or empty input yields
     * a new empty list.
     */
    private static List<Role> toRoleList(List<Document> roleDocs) {
        List list = new ArrayList();
        if (roleDocs == null || roleDocs.isEmpty()) {
            return list;
        }
        for (Document document : roleDocs) {
            String roleName = document.getString("role");
            String roleOwner = document.getString("db");
            list.add(new Role(roleName, roleOwner));
        }
        return list;
    }

    /**
     * The directory entries take the queried database's own name as their db.
     */
    void loadUsers(MongoDatabase database, UserDirectory userDirectory) {
        Document cmd = new Document("usersInfo", 1);
        Document document = database.runCommand(cmd, ReadPreference.primary());
        if (!ResultChecker.isOk(document)) {
            throw new IllegalArgumentException(document.toJson());
        }
        collectUsers(document, database.getName(), userDirectory);
    }

    /**
     * Returns a Javascript snippet for adding a user to the specified database.
     *
     * @param dbName The name of the target database
     * @param user The user object for which to build the script.
     * @return The Javascript snippet.
     */
    public String createUserScript(String dbName, ConnectionUser user) {
        return buildUserScript(dbName, user, true);
    }

    /**
     * withDbSwitch is false when renameUserScript embeds this script, because it has already
     * written the use line.
     */
    private String buildUserScript(String dbName, ConnectionUser user, boolean withDbSwitch) {
        StringBuilder script = new StringBuilder();
        if (withDbSwitch) {
            script.append("use ").append(dbName).append('\n');
        }
        RootDocument document = buildCreateUserCommand(user);
        String cmd = toRunCommandScript(document);
        script.append(cmd);
        return script.toString();
    }

    /**
     * Wraps a command document as db.runCommand(text); where the text comes from DocumentFactory's
     * default writer.
     */
    private String toRunCommandScript(RootDocument document) {
        StringBuilder cmd = new StringBuilder();
        cmd.append("db.runCommand(");
        DocumentFactory documentFactory = new DocumentFactory();
        String snippet = documentFactory.newWriter().write(document).text;
        cmd.append(snippet);
        cmd.append(");");
        return cmd.toString();
    }

    /**
     * Builds a Javascript snippet for updating the given user in the specified
     * database.
     *
     * @param dbName The name of the target database.
     * @param user The user to modify.
     * @param oldName The previous name of the user. If it differs from the name
     * in the user object, the script drops the old user and adds it again.
     * @return The Javascript snippet
     */
    public String renameUserScript(String dbName, ConnectionUser user, String oldName) {
        StringBuilder script = new StringBuilder();
        script.append("use ").append(dbName).append('\n');
        // With the same name a single updateUser command is emitted. With a different name, a
        // dropUser for oldName is followed by a createUser for the new name.
        if (user.getName().equals(oldName)) {
            RootDocument document = buildUpdateUserCommand(user);
            String cmd = toRunCommandScript(document);
            script.append(cmd);
        } else {
            script.append('\n');
            script.append("// MongoDB doesn't support changing a user's name.\n");
            script.append("// We therefore need to first delete the old user\n");
            script.append("// and then add the user again under the new name.\n");
            script.append('\n');
            script.append("// 1. Remove user with old name\n");
            script.append(toRunCommandScript(buildDropUserCommand(oldName)));
            script.append("\n\n");
            script.append("// 2. Now add the user again with the new name\n");
            script.append(buildUserScript(dbName, user, false));
        }
        return script.toString();
    }

    public void createUser(MongoConnection connection, String dbName, ConnectionUser user, Function overlayFactory, Consumer<Throwable> onDone, Executor appWindow) {
        AsyncRunner.runAsync(
                new CreateUserTask(this, connection, dbName, user),
                appWindow,
                new CreateUserCompletionTask(this, onDone, overlayFactory, user));
    }

    private RootDocument buildCreateUserCommand(ConnectionUser user) {
        RootDocument cmd = new RootDocument();
        cmd.add(new DocumentField("createUser", FieldType.STRING, user.getName()));
        addUserFields(cmd, user);
        return cmd;
    }

    /**
     * A null custom-data document still yields an empty, unnamed item, so addUserFields always
     * emits a customData field.
     */
    private CollectionItem toEmbeddedDocument(RootDocument document) {
        if (document == null) {
            return new CollectionItem("");
        }
        CollectionItem doc = new CollectionItem(document.getName());
        for (DocumentField subField : document.getFields()) {
            doc.append(subField);
        }
        return doc;
    }

    /**
     * Sends the same createUser document that createUserScript prints, running it on the primary.
     */
    void createUserOnServer(MongoDatabase database, ConnectionUser user) {
        Logger.debug("adding user " + user.getName());
        Document document = database.runCommand(
                BsonConverter.toDocument(buildCreateUserCommand(user)),
                ReadPreference.primary());
        if (!ResultChecker.isOk(document)) {
            throw new IllegalArgumentException(document.toJson());
        }
    }

    public void updateUser(MongoConnection connection, String dbName, ConnectionUser user, String oldName, Function overlayFactory, Consumer<Throwable> onDone, Executor appWindow) {
        AsyncRunner.runAsync(
                new UpdateUserTask(this, connection, dbName, user, oldName),
                appWindow,
                new UpdateUserCompletionTask(this, onDone, overlayFactory, user));
    }

    private RootDocument buildUpdateUserCommand(ConnectionUser user) {
        RootDocument document = new RootDocument();
        document.add(new DocumentField("updateUser", FieldType.STRING, user.getName()));
        addUserFields(document, user);
        return document;
    }

    /**
     * Fields are added in the order pwd, customData, roles. pwd appears only for a non-null,
     * non-empty password, while customData and roles are always sent, even when empty.
     */
    private void addUserFields(RootDocument cmdDocument, ConnectionUser user) {
        if (!Strings.isNullOrEmpty(user.getPassword())) {
            cmdDocument.add(new DocumentField("pwd", FieldType.STRING, user.getPassword()));
        }
        CollectionItem customData = toEmbeddedDocument(user.getCustomData());
        customData.setName("customData");
        cmdDocument.add(customData);
        cmdDocument.add(rolesToDocument(user.getRoles()));
    }

    void updateUserOnServer(MongoDatabase database, ConnectionUser user) {
        Logger.debug("Updating user " + user.getName());
        Document document = database.runCommand(
                BsonConverter.toDocument(buildUpdateUserCommand(user)),
                ReadPreference.primary());
        if (!ResultChecker.isOk(document)) {
            throw new IllegalArgumentException(document.toJson());
        }
    }

    /**
     * userHolder and doneUsers are created here and passed to both DropUsersTask and
     * UserCompletionTask; on failure UserCompletionTask reports userHolder[0].
     */
    public void dropUsers(MongoConnection connection, String dbName, List<ConnectionUser> users, Consumer<List<ConnectionUser>> onCompletion, TriConsumer<List<ConnectionUser>, ConnectionUser, Throwable> documentWriter, Executor appWindow) {
        ConnectionUser[] userHolder = new ConnectionUser[]{null};
        ArrayList doneUsers = new ArrayList();
        AsyncRunner.runAsync(
                new DropUsersTask(this, connection, dbName, users, userHolder, doneUsers),
                appWindow,
                new UserCompletionTask(this, documentWriter, doneUsers, userHolder, onCompletion));
    }

    private RootDocument buildDropUserCommand(String oldName) {
        RootDocument dropDoc = new RootDocument();
        dropDoc.add(new DocumentField("dropUser", FieldType.STRING, oldName));
        return dropDoc;
    }

    void dropUserOnServer(MongoDatabase database, String aName) {
        Logger.debug("dropping user " + aName);
        Document document = database.runCommand(
                BsonConverter.toDocument(buildDropUserCommand(aName)),
                ReadPreference.primary());
        if (!ResultChecker.isOk(document)) {
            throw new IllegalArgumentException(document.toJson());
        }
    }

    /**
     * On failure onFailure receives the users granted so far, the user GrantRolesTask last
     * recorded, and the error; on success onCompletion receives the granted users. In both cases
     * GrantRolesCompletionTask first adds the roles to the granted users.
     */
    public void grantRolesToUsers(MongoConnection connection, List<ConnectionUser> users, List<Role> roles, Consumer<List<ConnectionUser>> onCompletion, TriConsumer<List<ConnectionUser>, ConnectionUser, Throwable> onFailure, Executor appWindow) {
        ArrayList doneUsers = new ArrayList();
        ConnectionUser[] userHolder = new ConnectionUser[]{null};
        AsyncRunner.runAsync(
                new GrantRolesTask(this, users, connection, userHolder, roles, doneUsers),
                appWindow,
                new GrantRolesCompletionTask(this, doneUsers, roles, onFailure, userHolder, onCompletion));
    }

    /**
     * rolesToRemove maps each user to the roles to revoke from it. The completion task reads the
     * same map to update the local models.
     */
    public void revokeRolesFromUsers(MongoConnection connection, Map<ConnectionUser, List<Role>> rolesToRemove, Consumer<List<ConnectionUser>> onCompletion, TriConsumer<List<ConnectionUser>, ConnectionUser, Throwable> documentWriter, Executor appWindow) {
        ArrayList doneUsers = new ArrayList();
        ConnectionUser[] userHolder = new ConnectionUser[]{null};
        AsyncRunner.runAsync(
                new RevokeRolesTask(this, rolesToRemove, connection, userHolder, doneUsers),
                appWindow,
                new RevokeRolesCompletionTask(this, doneUsers, rolesToRemove, documentWriter, userHolder, onCompletion));
    }

    /**
     * Missing custom data prints as an empty multiline JSON object.
     */
    public String formatCustomData(ConnectionUser user) {
        if (user.getCustomData() == null) {
            return "{\n}";
        }
        String customData = new DocumentFactory()
                .withFormat(ExportFormat.JSON_SIMPLE_MULTILINE)
                .write(user.getCustomData()).text;
        return customData;
    }

    public void fetchRoleDetails(MongoConnection connection, Role role, boolean showPrivileges, Consumer<Throwable> errorMessageBuilder, BiConsumer onCompletion, Executor appWindow) {
        // roles is the list shared by FetchRoleDetailsTask and its completion task.
        ArrayList roles = new ArrayList();
        AsyncRunner.runAsync(
                new FetchRoleDetailsTask(this, showPrivileges, connection, role, roles),
                appWindow,
                new FetchRoleDetailsCompletionTask(this, onCompletion, roles, errorMessageBuilder));
    }

    /**
     * Lists the privilege actions read from the bundled resource
     * /t3/eldanex/mongodb/privilegeActionsMongoDB30.csv.
     *
     * @param connection The connection whose server version is checked.
     * @return A List of ActionNode objects, empty for servers older than 3.0.0.
     */
    public List listPrivilegeActions(MongoConnection connection) {
        List result;
        if (connection.isVersionOrLater(ServerVersion.of(3, 0, 0))) {
            // This iterates a HashMap, so the order of actions does not follow the CSV's line
            // order.
            result = new ArrayList(privilegeDescriptions.size());
            for (Object entryObj : privilegeDescriptions.entrySet()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) entryObj;
                result.add(new ActionNode(entry.getKey(), entry.getValue()));
            }
        } else {
            result = new ArrayList();
        }
        return result;
    }

    /**
     * Serves descriptions only for exactly version 3.0, matched with equals rather than as a
     * minimum. Other versions and unknown actions give an empty string.
     */
    private String lookupActionDescription(String action, ServerVersion serverVersion) {
        if (!ServerVersion.of(3, 0).equals(serverVersion)) {
            return "";
        }
        String text = (String) privilegeDescriptions.get(action);
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * Emits createRole with the role name, followed by the privileges and roles arrays from
     * addRoleFields.
     */
    final RootDocument buildCreateRoleCommand(Role role) {
        RootDocument cmd = new RootDocument();
        cmd.add(new DocumentField("createRole", FieldType.STRING, role.getName()));
        addRoleFields(cmd, role);
        return cmd;
    }

    public void createRole(MongoConnection connection, Role role, Consumer onCompletion, BiConsumer onFailure, Executor appWindow) {
        AsyncRunner.runAsync(
                new CreateRoleTask(this, connection, role),
                appWindow,
                new CreateRoleCompletionTask(this, onFailure, role, onCompletion));
    }

    /**
     * The use line switches to dbName; the role's own db is not written into the command.
     */
    public String createRoleScript(String dbName, Role role) {
        StringBuilder script = new StringBuilder();
        script.append("use ").append(dbName).append('\n');
        script.append(toRunCommandScript(buildCreateRoleCommand(role)));
        return script.toString();
    }

    final RootDocument buildUpdateRoleCommand(Role role) {
        RootDocument cmd = new RootDocument();
        cmd.add(new DocumentField("updateRole", FieldType.STRING, role.getName()));
        addRoleFields(cmd, role);
        return cmd;
    }

    public void updateRole(MongoConnection connection, Role role, Consumer onCompletion, BiConsumer onFailure, Executor appWindow) {
        AsyncRunner.runAsync(
                new UpdateRoleTask(this, connection, role),
                appWindow,
                new UpdateRoleCompletionTask(this, onFailure, role, onCompletion));
    }

    public String updateRoleScript(String dbName, Role role) {
        StringBuilder script = new StringBuilder();
        script.append("use ").append(dbName).append('\n');
        script.append(toRunCommandScript(buildUpdateRoleCommand(role)));
        return script.toString();
    }

    /**
     * Mirrors documentToResource: cluster wins over anyResource, and otherwise db and collection
     * are written as they are.
     */
    private CollectionItem resourceToDocument(Resource resource) {
        CollectionItem resourceDoc = new CollectionItem("resource");
        if (resource.isCluster()) {
            resourceDoc.append(new DocumentField("cluster", FieldType.BOOLEAN, true));
        } else if (resource.isAnyResource()) {
            resourceDoc.append(new DocumentField("anyResource", FieldType.BOOLEAN, true));
        } else {
            resourceDoc.append(new DocumentField("db", FieldType.STRING, resource.getDb()));
            resourceDoc.append(new DocumentField("collection", FieldType.STRING, resource.getCollection()));
        }
        return resourceDoc;
    }

    private ArrayValue actionsToDocument(List actions) {
        ArrayValue actionsField = new ArrayValue("actions");
        for (int i = 0; i < actions.size(); i++) {
            // use the index (i) as the field name. It is expected that the name
            // of these fields are ignored anyway
            ActionNode action = (ActionNode) actions.get(i);
            // For actions find and insert, the elements are named 0 and 1.
            actionsField.addElement(new DocumentField(Integer.toString(i), FieldType.STRING, action.getName()));
        }
        return actionsField;
    }

    /**
     * Only the role's own privileges and roles are written; inherited privileges and roles filled
     * in by loadRoles are never sent.
     */
    private void addRoleFields(RootDocument cmdDoc, Role role) {
        cmdDoc.add(privilegesToDocument(role.getPrivileges()));
        cmdDoc.add(rolesToDocument(role.getRoles()));
    }

    private ArrayValue privilegesToDocument(List privileges) {
        ArrayValue value = new ArrayValue("privileges");
        privileges.forEach((privilege) -> {
            value.addElement(privilegeToDocument((PrivilegeNode) privilege));
        });
        return value;
    }

    /**
     * Each privilege becomes an unnamed element holding the resource and actions sub-documents.
     */
    private CollectionItem privilegeToDocument(PrivilegeNode privilege) {
        CollectionItem priDoc = new CollectionItem("");
        priDoc.append(resourceToDocument(privilege.getResource()));
        priDoc.append(actionsToDocument(privilege.getActions()));
        return priDoc;
    }

    /**
     * Each role becomes an unnamed {role, db} element, and an empty list yields an empty roles
     * array.
     */
    private ArrayValue rolesToDocument(List roles0) {
        List<Role> roles = (List<Role>) roles0;
        ArrayValue rolesField = new ArrayValue("roles");
        for (Role role : roles) {
            CollectionItem roleDoc = new CollectionItem("");
            roleDoc.append(new DocumentField("role", FieldType.STRING, role.getName()));
            roleDoc.append(new DocumentField("db", FieldType.STRING, role.getDb()));
            rolesField.addElement(roleDoc);
        }
        return rolesField;
    }

    /**
     * roleHolder is the one-slot counterpart of userHolder for roles, shared with
     * DropRolesCompletionTask together with doneRoles.
     */
    public void dropRoles(MongoConnection connection, List roles0, Consumer<List<Role>> onCompletion, TriConsumer<List<Role>, Role, Throwable> documentWriter, Executor appWindow) {
        List<Role> roles = (List<Role>) roles0;
        ArrayList doneRoles = new ArrayList();
        Role[] roleHolder = new Role[]{null};
        AsyncRunner.runAsync(
                new DropRolesTask(this, roles, connection, roleHolder, doneRoles),
                appWindow,
                new DropRolesCompletionTask(this, documentWriter, doneRoles, roleHolder, onCompletion));
    }

    /**
     * Parses the snippet text into a RootDocument with the shared parser; invalid input raises
     * DocumentParseException.
     */
    public RootDocument generateUserScript(String snippet) throws DocumentParseException {
        return scriptBuilder.parseDocument(snippet, true);
    }

}

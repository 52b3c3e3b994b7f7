/*
 * Sets the users tab's role filter to a role that no loaded user holds, then delivers one user
 * through the load callback. The filter must fall back to "<any>" and the tree must list that
 * user. The test is skipped without an X display.
 */
package t3.eldanex.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.Role;
import t3.utils.access.model.UserDirectory;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The users tab: the users it shows for the role filter. */
class UserManagementTabTest {

    @BeforeEach
    void needsDisplay() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
    }

    /** Users loaded without the filtered role: the filter goes back to <any> and the tree shows every user. */
    @Test
    void loadedUsersWithoutTheFilteredRoleAreAllShown() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = new MainWindow(mongo)) {
            UserManagementTab tab = UserManagementTab.create(main.shell, main.window, main.connection, "shop");
            // The filter is set directly, to a role that ann, the only user loaded, does not hold.
            tab.roleFilter = new Role("auditor", "shop");
            ConnectionUser ann = new ConnectionUser("ann", "shop");
            ann.addRoles(List.of(new Role("read", "shop")));
            UserDirectory directory = new UserDirectory();
            directory.addUser(ann);

            // The callback is applied directly with the directory, in place of a load from the
            // server.
            new UsersLoadedCallback(tab).apply(directory);

            assertEquals("<any>", tab.roleFilterCombo.getText());
            // One item: ann, shown although her only role is "read".
            assertEquals(1, tab.userTree.getItemCount());
        }
    }
}

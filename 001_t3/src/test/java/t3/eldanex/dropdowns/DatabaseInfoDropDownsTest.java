/*
 * Opens the drop-downs on a main window's connection, then replaces the list of open connections
 * with two others, as happens after the tab's own connection closed. It then picks the second
 * entry in the connection combo and checks that the drop-downs now hold that exact connection
 * object.
 */
package t3.eldanex.dropdowns;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.ObjectKind;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The connection, database and collection drop-downs of an editor tab, such as the aggregation editor's. */
class DatabaseInfoDropDownsTest {

    @Test
    void afterTheTabsConnectionClosedAnEntryPickedInTheConnectionComboIsThatConnection() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // Try-with-resources closes the window, then the server, then the temporary home.
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = new MainWindow(mongo)) {
            MongoConnection second = mongo.connect();
            MongoConnection third = mongo.connect();
            DatabaseInfoDropDowns dropDowns = DatabaseInfoDropDowns.open(new Composite(main.shell, SWT.NONE),
                    main.connection, "shop", "customers", ObjectKind.COLLECTION);
            // The connection combo is found as the one combo that is neither the database combo
            // nor the collection combo.
            Combo connections = MainWindow.find(dropDowns, Combo.class,
                    c -> c != dropDowns.databaseCombo() && c != dropDowns.collectionCombo());

            // the tab's connection was closed; two others are open
            dropDowns.setOpenConnections(new ArrayList<>(List.of(second, third)));
            // the user picks the second entry
            connections.select(1);
            // SWT's select() sends no Selection event, so the handler is invoked directly.
            dropDowns.onConnectionSelected();

            // Compared by identity, because the two connections come from the same server and
            // could otherwise look alike.
            assertTrue(dropDowns.getConnection() == third, "the connection of the picked entry");
        }
    }
}

package utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.docsview.DocsViewHost;
import app.utils.docsview.ResultsViewHost;
import app.utils.document.DocumentCollection;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.table.TableSelection;
import testsupport.TempHome;

/** Keys typed in the table view of a results panel. */
class TableViewKeysTest {

    @RegisterExtension
    final TempHome home = new TempHome();

    @Test
    void ctrlKOnAValueAddsAFieldColumn() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Shell shell = new Shell(Display.getDefault());
        List<String> called = new ArrayList<>();
        ResultsViewHost panel = (ResultsViewHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ResultsViewHost.class }, (proxy, method, args) -> {
                    called.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                });
        DocsViewHost host = new DocsViewHost(shell, panel, new DocumentFactory(), false, false, false);
        DocumentCollection docs = DocumentCollection.of("customers");
        docs.addChild(BsonConverter.toRootField(new Document("_id", 1).append("city", "London")));
        host.setDocuments(docs);

        DocsTableView table = host.getTable().get();
        table.table.setSelection(new TableSelection(table.getModel().getRows(), table.table.findColumnsByName("city").get(0)));
        table.dispatchKey('k', SWT.MOD1);

        assertTrue(called.contains("addTableColumn"), called::toString);
        shell.dispose();
    }
}

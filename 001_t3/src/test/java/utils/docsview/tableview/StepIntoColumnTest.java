package utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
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

/** Step Into Column in the table view of a results panel. */
class StepIntoColumnTest {

    @RegisterExtension
    final TempHome home = new TempHome();

    @Test
    void stepIntoColumnShowsTheColumnsValues() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Shell shell = new Shell(Display.getDefault());
        ResultsViewHost panel = (ResultsViewHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ResultsViewHost.class }, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        DocsViewHost host = new DocsViewHost(shell, panel, new DocumentFactory(), false, false, false);
        DocumentCollection docs = DocumentCollection.of("customers");
        docs.addChild(BsonConverter.toRootField(new Document("_id", 1).append("address", new Document("zip", "SW1"))));
        docs.addChild(BsonConverter.toRootField(new Document("_id", 2).append("address", new Document("zip", "M1"))));
        host.setDocuments(docs);

        DocsTableView table = host.getTable().get();
        DocsRow first = table.getModel().getRows().get(0);
        table.table.setSelection(new TableSelection(List.of(first), table.table.findColumnsByName("address").get(0)));
        table.navigateToDetail();

        List<Object> zips = new ArrayList<>();
        for (DocsRow row : host.getModel().getRows()) {
            zips.add(row.getField().getChild("zip").getValue());
        }
        assertEquals(List.of("SW1", "M1"), zips);
        shell.dispose();
    }
}

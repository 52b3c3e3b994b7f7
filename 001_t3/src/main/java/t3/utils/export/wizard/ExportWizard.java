/*
 * Base wizard that owns the ExportModel shared by its subclasses and their pages. It maps the
 * chosen export type to a target factory and builds a text summary of the selected sources.
 * Finishing does no work here and always succeeds.
 */
package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import t3.utils.TextUtils;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.ServerNode;
import t3.utils.export.tab.ExportTargetFactory;
import t3.utils.gui.wizard.AppWizard;

public abstract class ExportWizard extends AppWizard {

    /**
     * The model is created with the wizard, so a subclass constructor can fill it before addPages
     * builds pages that read it.
     */
    protected ExportModel model = new ExportModel();

    @Override
    public boolean performFinish() {
        return true;
    }

    public ExportTargetFactory getTargetFactory() {
        // Returns null for any export type not listed. COLLECTION passes model.collection, which
        // stays null unless something has set it.
        switch (model.exportType) {
            case CSV:
                return ExportTargetFactory.createCsv();
            case SQL:
                return ExportTargetFactory.createSql();
            case COLLECTION:
                return ExportTargetFactory.createCollection(model.collection);
            case JSON:
                return ExportTargetFactory.createJson();
            case MONGODUMP:
                return ExportTargetFactory.createMongodump();
            default:
                return null;
        }
    }

    @Override
    public String getWindowTitle() {
        return "Export";
    }

    public String getSourceSummary() {
        String desc;
        int n = model.sources.size();
        String heading = TextUtils.formatCountLabel("Selected source", n) + ": ";
        // A single source is described by its own source string.
        if (n == 1) {
            desc = heading + ((ExportSource) model.sources.get(0)).getSourceString();
        }
        else {
            // Otherwise sources are counted by kind. Example: two ServerNode sources and one
            // CollectionNode give server 2 and collection 1; database stays 0 and is left out.
            // Sources of other kinds add to n but to no count. With no sources the result is the
            // heading alone.
            Map<String, Integer> map = new HashMap<>();

            map.put("server", 0);
            map.put("database", 0);
            map.put("collection", 0);

            Iterator iterator = model.sources.iterator();
            ExportSource source;
            while (iterator.hasNext()) {
                source = (ExportSource)iterator.next();
                if (source instanceof ServerNode) {
                    map.replace("server", ((int)map.get("server"))+1);
                }
                else if (source instanceof DatabaseExportSource) {
                    map.replace("database", ((int)map.get("database"))+1);
                }
                else if (source instanceof CollectionNode) {
                    map.replace("collection", ((int)map.get("collection"))+1);
                }
            }

            List<String> parts = new ArrayList<>();

            // HashMap iteration order is unspecified, so the order of the joined parts is not
            // fixed.
            map.forEach((type, count)-> {
                if ((int)count > 0) {
                    parts.add(TextUtils.pluralize((int)count, type));
                }
            });
            desc = heading + String.join(", ", parts);
        }
        return desc;
    }
}

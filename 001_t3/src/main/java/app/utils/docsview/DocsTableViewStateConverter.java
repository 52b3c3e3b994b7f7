/*
 * XStream converter for DocsTableViewState that keeps only each column's width and hidden flag.
 * Writing emits one column element per entry of columnStates, with name, width and hidden
 * attributes. Reading builds a fresh state and puts a ColumnState back under a ColumnKey of each
 * column's name.
 */
package app.utils.docsview;

import java.util.Map;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes the width and visibility of each column as a column element; the per-level expansion
 * flags belong to the session and are not kept. Reading starts from the default sizes.
 */
class DocsTableViewStateConverter implements Converter {

    @Override
    public boolean canConvert(Class type) {
        return type == DocsTableViewState.class;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        DocsTableViewState state = (DocsTableViewState) source;
        for (Map.Entry<ColumnKey, ColumnState> entry : state.columnStates.entrySet()) {
            writer.startNode("column");
            // String.valueOf writes a null name as the text "null", which reads back as that
            // string rather than as null.
            writer.addAttribute("name", String.valueOf(entry.getKey().name));
            writer.addAttribute("width", Integer.toString(entry.getValue().width));
            writer.addAttribute("hidden", Boolean.toString(entry.getValue().isHidden));
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        DocsTableViewState state = new DocsTableViewState();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // Children with other names are skipped but are still left with moveUp, which keeps
            // the reader's depth balanced.
            if ("column".equals(reader.getNodeName())) {
                // A missing or non-numeric width throws NumberFormatException, while a missing
                // hidden attribute parses as false.
                ColumnState columnState = new ColumnState(Integer.parseInt(reader.getAttribute("width")));
                columnState.isHidden = Boolean.parseBoolean(reader.getAttribute("hidden"));
                state.columnStates.put(new ColumnKey(reader.getAttribute("name")), columnState);
            }
            reader.moveUp();
        }
        return state;
    }
}

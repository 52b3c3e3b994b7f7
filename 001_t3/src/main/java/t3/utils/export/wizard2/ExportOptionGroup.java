package t3.utils.export.wizard2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Holds ExportOptionButtons of which at most one is selected at a time.
 */
public class ExportOptionGroup extends Composite {

    private final List<ExportOptionButton> options = new ArrayList<>();

    public ExportOptionGroup(Composite parent, int style) {
        super(parent, style);
    }

    void register(ExportOptionButton option) {
        options.add(option);
    }

    /**
     * Deselects every option but the given one.
     */
    void selected(ExportOptionButton option) {
        // Only the radio state changes; the deselected options tell no listener.
        for (ExportOptionButton other : options) {
            if (other != option) {
                other.deselect();
            }
        }
    }

    public List<ExportOptionButton> getOptions() {
        // The live list, in registration order.
        return options;
    }
}

package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

/**
 * A folder path field with a browse button: every change of the text goes to one handler, and a
 * folder picked with the browse button also goes to a second one.
 */
public class FolderPicker extends FileChooser {

    private final Consumer<String> onChosen;

    public FolderPicker(Composite parent, Consumer<String> onChange, Consumer<String> onChosen,
            Supplier<String> chooser) {
        super(parent, onChange, chooser);
        this.onChosen = onChosen;
        // Makes the browse button pick folders instead of files.
        setDirectoryMode(true);
    }

    @Override
    protected void pathChosen(String path) {
        onChosen.accept(path);
    }

    public void clear() {
        setPath("");
    }
}

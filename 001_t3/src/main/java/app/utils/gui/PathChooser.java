/*
 * Adds no fields or methods of its own; the constructor hands the parent, handler and chooser to
 * FileChooser unchanged.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

/**
 * A {@link FileChooser} under another name.
 */
public class PathChooser extends FileChooser {

    public PathChooser(Composite parent, Consumer<String> handler, Supplier<String> chooser) {
        super(parent, handler, chooser);
    }
}

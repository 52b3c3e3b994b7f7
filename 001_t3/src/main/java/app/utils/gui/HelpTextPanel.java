package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A row of some content followed by a help icon whose tool tip explains it.
 */
public class HelpTextPanel extends Composite {

    private final Composite content;

    public HelpTextPanel(Composite parent, String helpText) {
        super(parent, SWT.NONE);
        // Two cells, the content and then the icon, with no margin so the panel adds no space
        // around the content.
        setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).build());
        content = new Composite(this, SWT.NONE);
        content.setLayout(LayoutBuilder.create().margins(0, 0).build());
        content.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
        Label help = new Label(this, SWT.NONE);
        help.setImage(IconRegistry.getIcon(IconKey.Info));
        help.setToolTipText(helpText);
        // Only the icon is left aligned; it sits centred against the content's height.
        help.setLayoutData(LayoutDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
    }

    /** Lets the builder fill the content area; returns this panel. */
    public HelpTextPanel withContent(Consumer<Composite> builder) {
        // The builder must create its widgets in the given content area; widgets added to the
        // panel itself would take extra grid cells.
        builder.accept(content);
        return this;
    }
}

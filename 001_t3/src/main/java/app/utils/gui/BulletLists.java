/*
 * Builds indented two-column lists in which each row holds a bullet label and one item control.
 * The string-based entry points wrap each string in a LinkListItem. bulletList accepts ready-made
 * BulletItemGroup items. buildList asks a BulletSource for one bullet per row, either a running
 * number or a fixed dot.
 */
package app.utils.gui;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class BulletLists {

    public static void numberedList(Composite parent, List items) {
        // A new counter is made on each call, so numbering restarts at 1 for every list: "1.",
        // "2.", "3.", and so on.
        AtomicInteger num = new AtomicInteger(1);
        // Each element is cast to String, so a non-String element throws ClassCastException while
        // the list is built.
        buildList(parent, () -> num.getAndIncrement() + ".", (List) items.stream().map(item -> new LinkListItem((String) item)).collect(Collectors.toList()));
    }

    public static void bulletTextList(Composite composite, List items) {
        bulletList(composite, (List) items.stream().map(item -> new LinkListItem((String) item)).collect(Collectors.toList()));
    }

    public static void bulletList(Composite composite, List textBlocks) {
        buildList(composite, () -> "\u2022", textBlocks);
    }

    private static void buildList(Composite parent, BulletSource bulletSource, List items) {
        Composite listComposite = new Composite(parent, SWT.NONE);

        listComposite.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(20, 0).create());
        // GridLayout fills cells in creation order, so each item must add exactly one control, or
        // later bullets shift out of their rows.
        listComposite.setLayout(LayoutBuilder.swtDefaults().numColumns(2).create());

        // Every element must be a BulletItemGroup, or the loop throws ClassCastException.
        for (BulletItemGroup item : (List<BulletItemGroup>) items) {
            Label bulletLabel = new Label(listComposite, SWT.WRAP);
            bulletLabel.setText(bulletSource.nextBullet());
            bulletLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.BEGINNING).create());

            item.buildListItem(listComposite, LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
        }

    }

}

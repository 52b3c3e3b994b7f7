/*
 * Decides which ThemeTarget carries theme overrides for an SWT widget, creating one the first time
 * a widget is looked up and caching it in the widget's data under ThemeEngine.themeKey. Three
 * static predicates, built once at class initialization from class-path patterns, drive the
 * choice: one hands matching widgets to ThemeEngine.useParentTheme, and the other two strip the
 * "background" or "foreground" property from a newly built WidgetTheme. Platform checks run during
 * that initialization, so the macOS and Linux patterns are fixed for the life of the process.
 */
package t3.utils.gui.theming;

import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import t3.compare2.ContentPanel;
import t3.eldanex.index.TabComposite;
import t3.eldanex.sqlmigration.ArrayFieldBox;
import t3.eldanex.mongodb.filter.EditorBase;
import t3.eldanex.mongodb.filter.EditorRowComposite;
import t3.eldanex.mongodb.filter.QueryBuilder;
import t3.eldanex.mongodb.filter.GroupHeaderComposite;
import t3.eldanex.mongodb.filter.PaddedComposite;
import t3.eldanex.mongodb.filter.ProjectionNode;
import t3.utils.CollectionUtils;
import t3.utils.Platform;
import t3.utils.m.console.ConsoleModel;
import t3.utils.export.tab.ExportTabComposite;
import app.utils.gui.HintTextBox;
import t3.utils.gui.widgets.panels.ContainerPanel;
import t3.utils.gui.widgets.panels.NestedPanel;
import t3.utils.gui.widgets.panels.TransparentPanel;
import t3.utils.gui.preferences.FormComposite;
import t3.utils.swtutil.ButtonContainer;
import t3.utils.widgets.SwtHelper;

public class DefaultThemeProvider implements ThemeProvider {
    /**
     * Matches widgets that get no theme of their own; findTheme passes them to useParentTheme and
     * then looks them up again.
     */
    private final static Predicate redirectMatcher;
    /**
     * Matches widgets whose new WidgetTheme loses its "background" property, so themed values
     * never replace their background.
     */
    private final static Predicate backgroundMatcher;
    /**
     * Matches widgets whose new WidgetTheme loses its "foreground" property.
     */
    private final static Predicate foregroundMatcher;

    static {
        // Widgets handed to useParentTheme instead of getting a theme of their own.
        Predicate m = CollectionUtils.alwaysFalsePredicate()
                .or(path(GroupHeaderComposite.class, Label.class)
                        .or(path(ProjectionNode.class, Label.class))
                        .or(path(EditorRowComposite.class, Label.class))
                        .or(path(ProjectionNode.class, ToolBar.class))
                        .or(path(GroupHeaderComposite.class, ToolBar.class))
                        .or(path(GroupHeaderComposite.class, ButtonContainer.class))
                        .or(path(GroupHeaderComposite.class, ButtonContainer.class, Button.class))
                        .or(path(QueryBuilder.class, EditorBase.class))
                        .or(path(QueryBuilder.class, Button.class))
                        .or(path(ProjectionNode.class))
                        .or(path(GroupHeaderComposite.class))
                        .or(path(EditorRowComposite.class))
                        .or(path(QueryBuilder.class)))
                        .or(path(Button.class).and(b -> hasStyle((Widget) b, SWT.PUSH)));
        // On Linux, separator-styled labels are also redirected; the style test goes through
        // hasStyle, so a disposed label simply does not match.
        if (Platform.isLinux()) {
            m = m.or(path(Label.class).and(l -> hasStyle((Widget) l, SWT.SEPARATOR)));
        }
        // Chaining continues from m, so both the common patterns and any Linux addition stay in
        // the final predicate.
        m = m.or(path(t3.utils.gui.preferences.ZeroMarginComposite.class, Label.class))
                .or(path(FormComposite.class, Label.class))
                .or(path(t3.eldanex.splash.WhatsNewPager.class, StyledText.class))
                .or(path(t3.f.scheduling.PatternBar.class))
                .or(path(t3.f.scheduling.WeekdayBar.class))
                .or(path(t3.f.scheduling.PatternBar.class, ToolBar.class))
                .or(path(t3.f.scheduling.WeekdayBar.class, ToolBar.class))
                .or(path(ContentPanel.class, Label.class))
                .or(path(t3.eldanex.license.notice.NoticeBar.class, Link.class))
                .or(path(ExportTabComposite.class))
                .or(path(TransparentPanel.class))
                .or(path(TransparentPanel.class, Label.class))
                .or(path(ConsoleModel.class, Composite.class, Canvas.class, Canvas.class, Canvas.class));
        // The Shell and ToolBar pattern is redirected only on macOS.
        if (Platform.isMac()) {
            m = m.or(path(Shell.class, ToolBar.class));
        }
        redirectMatcher = m;

        // Reset to always-false, so off macOS the background matcher holds only the patterns
        // chained further down.
        m = CollectionUtils.alwaysFalsePredicate();
        if (Platform.isMac()) {
            // On macOS, group contents, tab composite contents other than Text, and widgets
            // ThemeEngine reports as inheriting background keep their own background, except push
            // buttons, spinners, tables, trees, lists, text controls and the listed console
            // composites.
            m = m.or(path(Group.class))
                    .or(path(Group.class, Widget.class))
                    .or(path(TabComposite.class, Widget.class)
                            .and(CollectionUtils.negatePredicate(path(Text.class))))
                    .or(((Predicate<Widget>) widget -> ThemeEngine.inheritsBackground(widget))
                            .and(CollectionUtils.negatePredicate(path(Button.class).and(b -> hasStyle((Widget) b, SWT.PUSH))
                                            .or(path(Spinner.class))
                                            .or(path(Table.class))
                                            .or(path(Tree.class))
                                            .or(path(List.class))
                                            .or(path(Text.class))
                                            .or(path(StyledText.class))
                                            .or(path(ConsoleModel.class, Widget.class, Widget.class, Widget.class, Widget.class).and(path(Composite.class)))
                                            .or(path(ConsoleModel.class, Widget.class, Widget.class, Widget.class, Widget.class, Widget.class, Widget.class).and(path(Composite.class)))
                            )));
        }
        backgroundMatcher = m
                .or(path(ProjectionNode.class, Link.class))
                .or(path(ProjectionNode.class, Composite.class)
                        .and(CollectionUtils.negatePredicate(path(Combo.class))))
                .or(path(ProjectionNode.class, Widget.class, Label.class))
                .or(path(QueryBuilder.class, Composite.class)
                        .and(CollectionUtils.negatePredicate(path(Combo.class))))
                .or(path(QueryBuilder.class, Widget.class, Widget.class, Button.class))
                .or(path(QueryBuilder.class, Widget.class, Composite.class)
                        .and(CollectionUtils.negatePredicate(path(Combo.class))))
                .or(path(QueryBuilder.class, Widget.class, Label.class))
                .or(path(PaddedComposite.class))
                .or(path(PaddedComposite.class, Label.class))
                .or(path(PaddedComposite.class, Composite.class, ButtonContainer.class))
                .or(path(PaddedComposite.class, Composite.class, ButtonContainer.class, Button.class))
                .or(path(t3.eldanex.quickstart.QuickstartView.class))
                .or(path(t3.eldanex.whatsnew.WhatsNewTab.class))
                .or(path(ContainerPanel.class))
                .or(path(ContainerPanel.class, Widget.class))
                .or(path(ContainerPanel.class, Composite.class, Widget.class))
                .or(path(NestedPanel.class))
                .or(path(NestedPanel.class, Widget.class))
                .or(path(NestedPanel.class, Composite.class, Widget.class))
                .or(path(NestedPanel.class, Composite.class, Composite.class, Widget.class))
                .or(path(t3.utils.gui.widgets.panels.LabeledPanel.class))
                .or(path(t3.utils.gui.widgets.panels.LabeledPanel.class, Label.class));

        // Only these three patterns drop the foreground property; every other new WidgetTheme
        // keeps whatever foreground property its class gave it.
        foregroundMatcher = CollectionUtils.alwaysFalsePredicate()
                .or(path(ArrayFieldBox.class, Label.class))
                .or(path(HintTextBox.class, Text.class))
                .or(path(t3.eldanex.reschema.SourcePanel.class, Label.class));
    }

    /**
     * Non-widgets and disposed widgets yield empty, so callers must handle an absent target.
     */
    @Override
    public Optional findTheme(Object element) {
        if (!(element instanceof Widget)) {
            return Optional.empty();
        }
        Widget widget = (Widget) element;
        if (widget.isDisposed()) {
            return Optional.empty();
        }
        // A cached target is returned as is, so the matchers are tested only on a widget's first
        // lookup and never again for a widget that already has a target.
        Object data = widget.getData(ThemeEngine.themeKey);
        if (!(data instanceof ThemeTarget)) {
            if (redirectMatcher.test(widget)) {
                ThemeEngine.useParentTheme(widget);
                // The recursive call ends in the cached branch only if useParentTheme leaves a
                // ThemeTarget under themeKey; otherwise the redirect matcher would match again on
                // every call.
                return findTheme(widget);
            }
            // Both strip checks run on the same new theme, so a widget matched by both matchers
            // ends up with neither color property.
            WidgetTheme theme = new WidgetTheme(widget);
            if (backgroundMatcher.test(widget)) {
                theme.disableProperty("background");
            }
            if (foregroundMatcher.test(widget)) {
                theme.disableProperty("foreground");
            }
            // Storing the theme before returning makes the next lookup for this widget take the
            // cached branch.
            widget.setData(ThemeEngine.themeKey, theme);
            data = theme;
        }
        return Optional.of((ThemeTarget) data);
    }

    @SafeVarargs
    private static Predicate path(Class... classes) {
        return new WidgetPathPredicate(classes);
    }

    private static boolean hasStyle(Widget widget, int style) {
        // Null or disposed widgets count as lacking the style; otherwise any shared bit counts,
        // e.g. a style with the SWT.PUSH bit set passes hasStyle(b, SWT.PUSH).
        return !SwtHelper.isWidgetNullOrDisposed(widget) && (widget.getStyle() & style) != 0;
    }
}

/*
 * Switches SubtractPercentageEditor between its fixed-percentage input and its min-max interval
 * input whenever the checkbox sends a selection event, and records the chosen mode.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class FixedPercentToggleHandler extends SelectionAdapter {

    final StackLayout mStackLayout;
    final Composite mPercentValueLayer;
    final Composite mPintValueLayer;
    final Composite mSwitcherWrap;
    final SubtractPercentageEditor mDialog;

    FixedPercentToggleHandler(SubtractPercentageEditor editor, StackLayout stackLayout, Composite percentValueLayer, Composite pintValueLayer, Composite switcherWrap) {
        mDialog = editor;
        mStackLayout = stackLayout;
        mPercentValueLayer = percentValueLayer;
        mPintValueLayer = pintValueLayer;
        mSwitcherWrap = switcherWrap;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final var state = mDialog.fixedPercentCheckbox.getSelection();
        // When checked, the fixed-percentage layer is shown; when unchecked, the interval layer is
        // shown.
        mStackLayout.topControl = state ? mPercentValueLayer : mPintValueLayer;
        mStackLayout.topControl.setVisible(true);
        // StackLayout only repositions its children during layout, so without this call the
        // previous layer would stay on screen.
        mSwitcherWrap.layout();
        // writeValue reads this flag and not the checkbox, so the mode changes only when this
        // handler runs.
        mDialog.useFixedPercent = state;
    }
}

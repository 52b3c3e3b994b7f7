package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.layout.GridData;
import org.junit.jupiter.api.Test;

class LayoutDataBuilderTest {

    /** A 4-pixel indent equals SWT.FILL in value; it still indents and leaves the alignment as it was. */
    @Test
    void indentOfFourPixelsIndents() {
        GridData data = LayoutDataBuilder.swtDefaults().indent(4, 4).create();
        assertEquals(4, data.horizontalIndent);
        assertEquals(4, data.verticalIndent);
        assertEquals(GridData.BEGINNING, data.horizontalAlignment);
        assertEquals(GridData.CENTER, data.verticalAlignment);
    }
}

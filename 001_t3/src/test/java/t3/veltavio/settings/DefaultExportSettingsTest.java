/*
 * Checks that export settings come back the same after a round trip through toMap and fromMap.
 */
package t3.veltavio.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import app.utils.document.ArrayMode;
import t3.utils.export.strategy.BadFieldPolicy;
import t3.utils.export.strategy.RowProcessor;

class DefaultExportSettingsTest {

    @Test
    void savedSettingsAreRestored() {
        DefaultExportSettings settings = new DefaultExportSettings();
        settings.setArrayMode(ArrayMode.SQUASH);
        settings.setBadFieldStrategy(BadFieldPolicy.SKIP);
        settings.setNullSqlFieldStrategy(RowProcessor.DEFAULT_VALUE);
        settings.setAllowSubDocuments(false);

        // Each value set above is read back through a getter with a different name:
        // getBadFieldHandler, getRowProcessor and isIncludeSubs.
        DefaultExportSettings restored = DefaultExportSettings.fromMap(settings.toMap());

        assertEquals(BadFieldPolicy.SKIP, restored.getBadFieldHandler());
        assertEquals(RowProcessor.DEFAULT_VALUE, restored.getRowProcessor());
        assertEquals(ArrayMode.SQUASH, restored.getArrayMode());
        assertFalse(restored.isIncludeSubs());
    }
}

/*
 * Document options plus two policies used by DocumentConverter, one for failed conversions and one
 * for null cells.
 */
package app.veltavio;

import app.utils.document.DocumentOptions;
import t3.utils.export.strategy.BadFieldPolicy;
import t3.utils.export.strategy.RowProcessor;

public interface ReadOptions extends DocumentOptions {

    default BadFieldPolicy getBadFieldHandler() {
        return BadFieldPolicy.DEFAULT_VALUE;
    }

    default RowProcessor getRowProcessor() {
        return RowProcessor.NULL;
    }
}

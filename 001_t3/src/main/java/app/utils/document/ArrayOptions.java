/*
 * Mutable, chainable options for how dotted field names are turned into nested documents. It
 * starts in EXACT array mode with sub-documents included, which differs from the interface
 * defaults of SQUASH and true. Each setter returns the same instance so calls can be chained.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayOptions implements DocumentOptions {

    private ArrayMode arrayMode = ArrayMode.EXACT;
    private boolean includeSubs;

    public ArrayOptions() {
        includeSubs = true;
    }

    @Override
    public ArrayMode getArrayMode() {
        return arrayMode;
    }

    @Override
    public boolean isIncludeSubs() {
        return includeSubs;
    }

    public ArrayOptions setArrayMode(ArrayMode arrayMode) {
        this.arrayMode = arrayMode;
        return this;
    }

    public ArrayOptions setIncludeSubs(boolean includeSubs) {
        this.includeSubs = includeSubs;
        return this;
    }

    public static ArrayOptions create() {
        return new ArrayOptions();
    }

    @Override
    public String toString() {
        return String.format("(Array:%s) (Subs:%s)",
                getArrayMode(),
                isIncludeSubs()
        );
    }

    /**
     * Builds one options object for each ArrayMode paired with true and then false, so with n
     * modes the list holds 2n entries in mode-major order.
     */
    static List allCombinations() {
        List combos = new ArrayList();
        for (ArrayMode arrayMode : ArrayMode.values())
            for (boolean includeSubs : new boolean[]{true, false})
                combos.add(
                        create().setArrayMode(arrayMode).setIncludeSubs(includeSubs)
                );
        return combos;
    }

}

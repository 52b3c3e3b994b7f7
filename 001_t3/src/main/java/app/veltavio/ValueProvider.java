/*
 * Exposes a value and its key, name, type, id and source in raw form. The non-raw getters for
 * value, key, name and type return the raw object unchanged unless an implementation overrides
 * them.
 */
package app.veltavio;

public interface ValueProvider {

    Object getRawValue();

    @SuppressWarnings("unchecked")
    default Object getValue() {
        return getRawValue();
    }

    Object getRawKey();

    @SuppressWarnings("unchecked")
    default Object getKey() {
        return getRawKey();
    }

    Object getRawName();

    @SuppressWarnings("unchecked")
    default Object getName() {
        return getRawName();
    }

    Object getRawType();

    @SuppressWarnings("unchecked")
    default Object getType() {
        return getRawType();
    }

    Object getRawId();

    Object getRawSource();

}

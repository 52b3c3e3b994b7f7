package t3.utils.bson2;

import com.mongodb.DefaultDBEncoder;

/**
 * Returning false reports no field as handled here, so no value gets any special-case encoding.
 */
class PlainDBEncoder extends DefaultDBEncoder {
    @Override
    protected boolean putSpecial(String name, Object v) {
        // handle as standard field in all instances
        return false;
    }
}

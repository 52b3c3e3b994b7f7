package t3.eldanex.fieldtree;

import java.util.Map;

/**
 * Masking options that are saved to and restored from a plain map.
 */
public interface MapSerializable {

    void loadFromMap(Map map);

    void saveToMap(Map map);
}

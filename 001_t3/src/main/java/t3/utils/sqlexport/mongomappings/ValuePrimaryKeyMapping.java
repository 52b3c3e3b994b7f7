package t3.utils.sqlexport.mongomappings;

/**
 * A primary key column of its own, numbering the rows of the table 1, 2, 3... in the order they
 * are mapped.
 */
public class ValuePrimaryKeyMapping extends PrimaryKeyMapping {

    static final String DEFAULT_NAME = "id";

    private String keyName;

    public ValuePrimaryKeyMapping(String keyName) {
        this.keyName = keyName;
    }

    @Override
    public String getKeyName() {
        return keyName;
    }

    @Override
    public void setKeyName(String keyName) {
        this.keyName = keyName;
        // Renaming counts as a change of the mapping.
        changed();
    }

    @Override
    PrimaryKeyMapping copy() {
        // The copy takes the key name only.
        return new ValuePrimaryKeyMapping(keyName);
    }
}

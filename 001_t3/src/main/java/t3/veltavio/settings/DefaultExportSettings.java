package t3.veltavio.settings;

import java.util.HashMap;
import java.util.Map;

import app.veltavio.ReadOptions;
import app.utils.document.ArrayMode;
import t3.utils.export.strategy.BadFieldPolicy;
import t3.utils.export.strategy.RowProcessor;

/**
 * Export settings that can be serialized to and from a map.
 */
public class DefaultExportSettings implements ReadOptions {

    /** The current version of the export settings format. */
    private static final int VERSION = 1;

    /**
     * Defaults below are what a settings object holds until a setter, the copy constructor or
     * fromMap replaces them.
     */
    private ArrayMode arrayStrategy = ArrayMode.EXACT;

    private BadFieldPolicy badFieldStrategy = BadFieldPolicy.NULL;

    private RowProcessor nullSqlFieldStrategy = RowProcessor.NULL;

    private boolean allowSubDocuments = true;

    /**
     * Construct a new {@link DefaultExportSettings} with all options set to default values.
     */
    public DefaultExportSettings() {
        // Nothing to do here
    }

    /**
     * Create a new {@link DefaultExportSettings} instance that copies the options set by a passed {@link ReadOptions}.
     */
    public DefaultExportSettings(ReadOptions copy) {
        // Copies the four values one by one, so later changes to the source do not affect this
        // instance.
        arrayStrategy = copy.getArrayMode();
        badFieldStrategy = copy.getBadFieldHandler();
        nullSqlFieldStrategy = copy.getRowProcessor();
        allowSubDocuments = copy.isIncludeSubs();
    }

    public static DefaultExportSettings copyOf(ReadOptions copy) {
        return new DefaultExportSettings(copy);
    }

    /**
     * Get the {@link ArrayMode} to use when encountering arrays.
     */
    @Override
    public ArrayMode getArrayMode() {
        return arrayStrategy;
    }

    /**
     * Returns {@code true} if sub-documents are allowed.
     */
    @Override
    public boolean isIncludeSubs() {
        return allowSubDocuments;
    }

    /**
     * Get the {@link BadFieldPolicy} to use for bad fields.
     */
    @Override
    public BadFieldPolicy getBadFieldHandler() {
        return badFieldStrategy;
    }

    /**
     * Get the strategy to use when handling SQL {@code NULL} fields.
     */
    @Override
    public RowProcessor getRowProcessor() {
        return nullSqlFieldStrategy;
    }

    public void setArrayMode(ArrayMode arrayStrategy) {
        this.arrayStrategy = arrayStrategy;
    }

    public void setBadFieldStrategy(BadFieldPolicy badFieldStrategy) {
        this.badFieldStrategy = badFieldStrategy;
    }

    public void setAllowSubDocuments(boolean allowSubDocuments) {
        this.allowSubDocuments = allowSubDocuments;
    }

    public void setNullSqlFieldStrategy(RowProcessor nullSqlFieldStrategy) {
        this.nullSqlFieldStrategy = nullSqlFieldStrategy;
    }

    /**
     * Serialize the export settings as a {@link Map}.
     */
    public Map toMap() {
        Map result = new HashMap();
        // The version key lets fromMap reject maps written in a format it does not know.
        result.put("version", VERSION);
        // Enums are stored by name; renaming a constant breaks reading maps saved earlier, and a
        // null strategy fails here.
        result.put("arrayStrategy", arrayStrategy.name());
        result.put("badFieldStrategy", badFieldStrategy.name());
        result.put("nullSqlFieldStrategy", nullSqlFieldStrategy.name());
        result.put("isAllowSubDocuments", allowSubDocuments);
        return result;
    }

    /**
     * Deserialize export settings from a {@link Map}.
     */
    public static DefaultExportSettings fromMap(Map obj) {
        // Unboxing cast: a missing "version" key throws NullPointerException, a non-Integer value
        // throws ClassCastException.
        int version = (int) obj.get("version");
        DefaultExportSettings settings = new DefaultExportSettings();
        if (version == 1) {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a missing key.
            settings.setArrayMode(ArrayMode.valueOf((String) obj.get("arrayStrategy")));
            settings.setBadFieldStrategy(BadFieldPolicy.valueOf((String) obj.get("badFieldStrategy")));
            settings.setNullSqlFieldStrategy(RowProcessor.valueOf((String) obj.get("nullSqlFieldStrategy")));
            // Assigned directly because the key name differs from the setter; a missing key fails
            // on unboxing.
            settings.allowSubDocuments = (Boolean) obj.get("isAllowSubDocuments");
        } else {
            // Any version other than 1 is rejected instead of guessed at.
            throw new UnsupportedOperationException();
        }
        return settings;
    }


}

package t3.utils.export.collectionimport;

import java.util.List;

import t3.utils.export.CollationConverter;

/**
 * Holds the data of the mapping table's rows.
 *
 */
class MappingTable {

    /**
     * Raw lists; they are cast to String on read, so elements must be strings.
     */
    List sourceNames;

    CollationConverter[] targets;

    /**
     * Per-row flags, indexed like the other arrays and lists; a null entry makes
     * MappingRow.isEnabled throw on unboxing.
     */
    Boolean[] disabled;

    List targetNames;

    MappingTable(List sourceNames, List targetNames, CollationConverter[] targets, Boolean[] disabled) {
        this.sourceNames = sourceNames;
        this.targetNames = targetNames;
        this.targets = targets;
        this.disabled = disabled;
    }

    /**
     * Creates the row view for the given index.
     */
    MappingRow rowAt(int index) {
        // Each call returns a new view over the shared arrays; no data is copied, so writes
        // through a row change this table.
        return new MappingRow(this, index);
    }
}

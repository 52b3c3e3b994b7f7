/*
 * Resolves a raw List either from a Dataset query or from a QualifiedName table reference.
 */
package t3.utils.dataset;

import java.util.List;

import app.veltavio.QualifiedName;

public interface ColumnResolver {

        public List resolveByQuery(final Dataset query);

        public List resolveByTable(final QualifiedName tableRef);
    }

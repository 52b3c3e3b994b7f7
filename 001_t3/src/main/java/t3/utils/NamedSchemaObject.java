package t3.utils;

import java.util.Collection;

/**
 * An object of a database schema that the search box finds by the parts of its name, such as
 * catalog, schema and table name.
 */
public interface NamedSchemaObject {

    Collection getNameParts();
}

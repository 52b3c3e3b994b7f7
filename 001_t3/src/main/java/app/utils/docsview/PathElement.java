package app.utils.docsview;

import java.util.Objects;
import java.util.Optional;

import app.utils.document.FieldType;

/**
 * One step of a ViewLevelPath: a field name and, unless the path is untyped, the field's type.
 */
public final class PathElement {

    final String name;
    final FieldType type;

    public PathElement(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Empty for an untyped element.
     */
    public Optional<FieldType> getType() {
        return Optional.ofNullable(type);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the names are equal (two null names count as equal) and the types are the
        // same; hashCode uses the same two fields.
        if (this == o) return true;
        if (!(o instanceof PathElement)) return false;
        PathElement other = (PathElement) o;
        return Objects.equals(name, other.name) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public String toString() {
        // For example "tags:ARRAY"; an untyped element prints its name only, and a null name
        // prints "null".
        return type == null ? String.valueOf(name) : name + ":" + type.name();
    }
}

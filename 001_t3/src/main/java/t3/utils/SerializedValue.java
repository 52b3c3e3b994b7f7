/*
 * Built either from an object, which Serialization turns into a string at once, or from a string
 * already in that form; getSerializedForm returns that string, and getObject converts it back on
 * first request.
 */
package t3.utils;

/**
 * A value kept in serialized form and deserialized lazily on first access.
 */
public class SerializedValue {
    Object cachedValue = null;
    String serializedForm;

    private SerializedValue(String serializedForm) {
        this.serializedForm = serializedForm;
    }

    public static SerializedValue fromObject(Object o) {
        return new SerializedValue(Serialization.serialize(o));
    }

    public static SerializedValue fromSerializedForm(String foo) {
        return new SerializedValue(foo);
    }

    public Object getObject() {
        // The check is on null, so a form that deserializes to null is deserialized again on every
        // call.
        if (cachedValue == null)
            cachedValue = Serialization.deserialize(serializedForm);
        return cachedValue;
    }

    public String getSerializedForm() {
        return serializedForm;
    }
}

package t3.eldanex.fieldtree;

import java.util.Objects;

/**
 * An immutable log message that may refer to a document or field by ID.
 */
public class LogMessage {

    private final MoveDownUnitAction type;
    private final String id;
    private final String message;

    /**
     * Creates a LogMessage of the specified type with the supplied message and id
     */
    public static LogMessage create(final MoveDownUnitAction type, final String message, final String id) {
        return new LogMessage(type, message, id);
    }

    /**
     * Creates a LogMessage of type {@link MoveDownUnitAction#LOG_WITH_DOC_ID} with the supplied message and id
     */
    public static LogMessage withDocumentId(final String message, final String id) {
        return new LogMessage(MoveDownUnitAction.LOG_WITH_DOC_ID, message, id);
    }

    /**
     * Creates a LogMessage of type {@link MoveDownUnitAction#LOG_WITH_FIELD_ID} with the supplied message and id
     */
    public static LogMessage withFieldId(final String message, final String id) {
        return new LogMessage(MoveDownUnitAction.LOG_WITH_FIELD_ID, message, id);
    }

    /**
     * Creates a LogMessage of type {@link MoveDownUnitAction#NONE} with the supplied message and no id
     */
    public static LogMessage withoutId(final String message) {
        return new LogMessage(MoveDownUnitAction.NONE, message, null);
    }

    /**
     * Every type except NONE needs an id; NONE may keep a null id.
     */
    private LogMessage(final MoveDownUnitAction type, final String message, final String id) {
        if (type != MoveDownUnitAction.NONE) {
            Objects.requireNonNull(id, String.format("id cannot be null for DMLogMessage of type %s", type.toString()));
        }
        this.type = type;
        this.message = message;
        this.id = id;
    }

    /**
     * @return The type of this message
     */
    public MoveDownUnitAction getType() {
        return type;
    }

    /**
     * @return The message set for this LogMessage
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return The identifier of the document or field this message refers to, or <code>null</code> if it has none
     */
    public String getId() {
        return id;
    }

}

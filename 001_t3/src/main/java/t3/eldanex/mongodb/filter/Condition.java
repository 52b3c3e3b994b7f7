package t3.eldanex.mongodb.filter;

import app.utils.document.DocumentField;

/**
 * One rule of the visual query: a field, the operator, and for range operators a second field
 * holding the upper bound.
 */
public class Condition {
    final DocumentField field;
    /**
     * Null when the rule was built with the two-argument constructor.
     */
    final DocumentField secondField;
    final ConditionType operator;

    /**
     * For operators with one operand; the second field stays null.
     */
    public Condition(DocumentField field, ConditionType operator) {
        this(field, null, operator);
    }

    public Condition(DocumentField field, DocumentField secondField, ConditionType operator) {
        this.field = field;
        this.secondField = secondField;
        this.operator = operator;
    }

    public DocumentField getField() {
        return field;
    }

    public DocumentField getSecondField() {
        return secondField;
    }

    public ConditionType getOperator() {
        return operator;
    }
}

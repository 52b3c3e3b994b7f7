package t3.eldanex.ui.reschema.transform;

import t3.eldanex.app.reschema.transform.Transformation;
import t3.eldanex.reschema.CollectionRef;

/**
 * A step that replaces the documents of its collection by new ones instead of changing the
 * document it is given (for example one document per unwound array element).
 */
public abstract class CollectionTransformation extends Transformation {

    protected CollectionTransformation(CollectionRef collection) {
        // Only subclasses create it; the collection goes to Transformation unchanged.
        super(collection);
    }
}

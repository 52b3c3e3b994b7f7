package app.utils.docsview;

/**
 * The flags of one column at one view level: whether the fields embedded in its values are shown
 * as columns of their own.
 */
final class LevelState {

    /**
     * False by default, so a new level keeps embedded values inside their column.
     */
    boolean expandEmbeddedFields;
}

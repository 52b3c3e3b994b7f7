package app.utils.connman;

/**
 * Callback to be used for labeling connection tree with text values
 */
public interface ConnectionLabeler
{
    /**
     * Called with each tree node to request a label
     *
     * @param element node for which the label is needed
     */
    String getLabel( final Object element );
}

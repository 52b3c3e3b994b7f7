package t3.eldanex.editors;

import org.eclipse.swt.widgets.Composite;

/**
 * Editor for a field mapping of embedded objects.
 */
class EmbeddedObjectEditor extends MappingPanelBase
{

    /**
     * Shows only the description; this editor has no inputs.
     */
    public EmbeddedObjectEditor(Composite parent)
    {
        super(parent, "Map embedded objects to SQL.");

    }

    /**
     * Nothing to load or save, since there are no inputs.
     */
    @Override
    protected void readFields()
    {

    }

    @Override
    protected void writeFields()
    {

    }
}

/*
 * Wizard page that asks whether to import settings from an earlier installed edition. It shows a
 * "Don't import anything" radio plus one radio per edition in ImportState.availableEditions.
 * Clicking a radio calls selectEdition, which stores the choice and tells the PageHost.
 * loadSettings and restoreFrom copy the choice from a SetupState and fire the ChangeNotifier,
 * whose listeners set every radio's check state to match. The choice reaches a SetupState only
 * through storeSettings and saveTo.
 */
package t3.eldanex.licensing;

import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.eldanex.actions.wizard.ChangeNotifier;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.Edition;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ImportSettingsPage implements WizardPage2
{
    private final ImportState state;
    private final PageHost pageHost;
    
    private boolean dirty = false;
    /**
     * null means no import; it is the starting value and the value the "Don't import anything"
     * radio sets.
     */
    private Edition selectedEdition = null;

    /**
     * Used to notify about updates to the page fields.
     */
    private final ChangeNotifier selectionModel = new ChangeNotifier();

    public ImportSettingsPage(ImportState state, Composite parent, PageHost container)
    {
        this.state = state;
        this.pageHost = container;
        
        // Builds the controls during construction, so state must be assigned first: createControl
        // reads state.availableEditions.
        createControl(parent);
    }

    @Override
    public String getTitle()
    {
        return "Import Settings From a Previous Version.";
    }

    public void restoreFrom(SetupState state)
    {
        selectedEdition = state.selectedEdition;
        // Firing the notifier is what moves the radio checks. selectEdition doesn't fire it,
        // because there the user's click has already checked the radio.
        selectionModel.notifyChanged();
    }

    public void saveTo(SetupState state)
    {
        state.selectedEdition = selectedEdition;
    }

    final void selectEdition(Edition edition)
    {
        // Repeated clicks on the current choice stop here, so the host isn't told about a change
        // that didn't happen.
        if (selectedEdition == edition)
        {
            return;
        }
        selectedEdition = edition;
        pageHost.pageChanged();
    }

    private void createControl(Composite parent)
    {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(1)
            .equalWidth(false)
            .margins(5, 15)
            .spacing(15, 15)
            .create()
        );
        top.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .hint(650, -1)
            .grab(true, true)
            .create()
        );
        Link label = new Link(top, SWT.WRAP);
        label.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .create()
        );
        label.setText("It looks like you've probably used DataPilot before, perhaps even when it was called MongoChef." +
                      " Do you want to import your settings?");
        
        // ImmutableMap.of keeps insertion order, so the edition radios appear as Core, Pro, then
        // Enterprise below the no-import radio.
        ImmutableMap<String, Edition> options = ImmutableMap.of(
            "Import my settings from an earlier Core edition.", Edition.CORE,
            "Import my settings from an earlier Pro edition.", Edition.PRO,
            "Import my settings from an earlier Enterprise edition.", Edition.ENTERPRISE);
        
        Button radio = new Button(top, SWT.RADIO);
        radio.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .indent(10, 0)
            .grab(false, false)
            .create()
        );
        radio.setText("Don't import anything.");
        radio.addSelectionListener(new NoImportSelectionListener(this, radio));
        
        // On restoreFrom, this radio is checked exactly when no edition is selected.
        selectionModel.addListener((observable, data) -> {
            if (selectedEdition == null)
            {
                radio.setSelection(true);
            }
            else
            {
                radio.setSelection(false);
            }
        });

        final Set<Edition> editions = state.availableEditions;
        
        options.forEach((button, edition) -> {
            // Editions without a legacy directory get neither a radio nor a listener. A restored
            // edition missing from this set therefore leaves every radio unchecked.
            if (!editions.contains(edition))
            {
                return;
            }
            
            Button singular = new Button(top, SWT.RADIO);
            singular.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .indent(10, 0)
                .grab(false, false)
                .create()
            );
            singular.setText(button);
            singular.addSelectionListener(new EditionSelectionListener(this, singular, edition));
            
            // Each edition radio keeps its own listener and is checked only when its edition
            // equals the restored one.
            selectionModel.addListener((observable, data) -> {
                if (edition == selectedEdition)
                {
                    singular.setSelection(true);
                }
                else
                {
                    singular.setSelection(false);
                }
            });
        });
    }

    @Override
    public void storeSettings(Serializable data)
    {
        // The cast requires the host to pass a SetupState; any other Serializable throws
        // ClassCastException.
        saveTo((SetupState) data);
    }

    @Override
    public void loadSettings(Serializable data)
    {
        restoreFrom((SetupState) data);
    }
}

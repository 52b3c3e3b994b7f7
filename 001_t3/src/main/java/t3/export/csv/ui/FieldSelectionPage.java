/*
 * Builds the page where fields for export are picked: the left list shows the model's fields, the
 * right list the chosen ones in export order. Entries move across by double-click or the > button,
 * >> takes every field, and the right side can be reordered and pruned; both lists also carry key
 * listeners. Each action edits chosenFields in place and then calls updateButtons, which rebinds
 * and refreshes the chosen viewer on the UI thread. Add, add-all and remove also notify the host.
 * applySettings and copySettingsTo hand the list objects over by reference rather than copying
 * them.
 */
package t3.export.csv.ui;

import static t3.utils.widgets.LayoutBuilder.gridLayoutDefaults;
import static t3.utils.widgets.LayoutBuilder.newGridLayout;
import static t3.utils.widgets.LayoutDataBuilder.gridDataDefaults;
import static t3.utils.widgets.LayoutDataBuilder.newGridData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.export.csv.CsvExportModel;
import t3.export.csv.CsvExportSettings;
import t3.eldanex.actions.wizard.ChangeNotifier;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;

public class FieldSelectionPage implements WizardPage2
  {
    private final CsvExportModel model;
    private final PageHost pageListener;
    private final ChangeNotifier observable = new ChangeNotifier();

    private Composite parentComposite;

    /**
     * Same list object as model.allFields once the constructor runs; the available viewer shows
     * it.
     */
    private List allFields = new ArrayList();
    /**
     * Holds the chosen entries in export order; the chosen viewer is bound to this exact list
     * object.
     */
    private List chosenFields = new ArrayList();
    /**
     * Used only by applySettings and copySettingsTo, which carry it between settings objects.
     */
    private List extraFields = new ArrayList();

    /**
     * Package-private so the listener classes in this package can reach the viewers.
     */
    ListViewer allFieldsViewer;
    ListViewer chosenFieldsViewer;

    private Button moveUpButton;
    private Button removeButton;
    private Button moveDownButton;

    @Override
    public String getTitle()
    {
      return "Select the Fields you want to Export";
    }

    public void applySettings(CsvExportSettings newSettings)
    {
      // Adopts the settings' lists themselves; a null argument throws NullPointerException here,
      // before any widget is touched.
      chosenFields = newSettings.chosenFields;
      // Runs before extraFields is set, which makes no difference since updateButtons only looks
      // at chosenFields.
      updateButtons();
      extraFields = newSettings.extraFields;

      observable.notifyChanged();
    }

    public void copySettingsTo(CsvExportSettings target)
    {
      // Assigns references, so later edits on this page also change the lists held by target.
      target.chosenFields = chosenFields;
      target.extraFields = extraFields;
    }

    private void refreshFieldList()
    {
      // asyncExec queues the rebind on the UI thread and returns at once; layout(true, true) then
      // redoes the layout of the parent and all its descendants.
      parentComposite.getShell().getDisplay().asyncExec(() -> {
        allFieldsViewer.setInput(allFields);
        allFieldsViewer.refresh();
        parentComposite.layout(true, true);
      });
    }

    public FieldSelectionPage(CsvExportModel model,
                              Composite parent,
                              PageHost listener)
    {
      this.model = model;
      this.pageListener = listener;
      this.parentComposite = parent;

      // Set before createControl so the available viewer's first setInput already sees the model's
      // fields.
      allFields = model.allFields;

      createControl();
      // Must follow createControl, since it uses allFieldsViewer.
      refreshFieldList();
    }

    private void createControl()
    {
      buildLayout(parentComposite);
    }

    private void buildLayout(Composite parent)
    {
      Composite listCarrier = new Composite(parent, SWT.NONE);
      {
        listCarrier.setLayout(gridLayoutDefaults().numColumns(2)
            .equalWidth(true)
            .build());
        listCarrier.setLayoutData(newGridData().align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
      }

      Composite leftSide = new Composite(listCarrier, SWT.NONE);
      {
        leftSide.setLayout(gridLayoutDefaults().numColumns(1)
            .build());
        leftSide.setLayoutData(gridDataDefaults().grab(true, true)
            .align(SWT.FILL, SWT.FILL)
            .build());

        buildAvailableLabel(leftSide);
        buildAvailableList(leftSide);
      }

      Composite rightSide = new Composite(listCarrier, SWT.NONE);
      {
        rightSide.setLayout(gridLayoutDefaults().numColumns(1)
            .build());
        rightSide.setLayoutData(gridDataDefaults().grab(true, true)
            .align(SWT.FILL, SWT.FILL)
            .build());

        buildChosenLabel(rightSide);
        buildChosenList(rightSide);
      }
    }

    private void buildAvailableLabel(Composite parent)
    {
      Composite labelCarrier = new Composite(parent, SWT.NONE);
      labelCarrier.setLayout(gridLayoutDefaults().numColumns(2)
          .build());
      labelCarrier.setLayoutData(gridDataDefaults().grab(true, false)
          .build());
      {
        Label l = new Label(labelCarrier, SWT.NONE);
        l.setLayoutData(gridDataDefaults().grab(false, false)
            .build());
        l.setText("Fields:");
      }
    }

    private void buildChosenLabel(Composite parent)
    {
      Composite labelCarrier = new Composite(parent, SWT.NONE);
      labelCarrier.setLayout(gridLayoutDefaults().numColumns(2)
          .build());
      labelCarrier.setLayoutData(gridDataDefaults().grab(true, false)
          .build());
      {
        Label l = new Label(labelCarrier, SWT.NONE);
        l.setLayoutData(gridDataDefaults().grab(false, false)
            .build());
        l.setText("Chosen Fields:");
      }
    }

    private void buildAvailableList(Composite parent)
    {
      Composite listCarrier = new Composite(parent, SWT.NONE);
      listCarrier.setLayoutData(gridDataDefaults()
          .grab(true, true)
          .align(SWT.FILL, SWT.FILL)
          .build());
      // Two columns: the list, then a narrow column of buttons.
      listCarrier.setLayout(gridLayoutDefaults().numColumns(2)
          .build());

      {
        Composite left = new Composite(listCarrier, SWT.NONE);
        left.setLayoutData(gridDataDefaults().grab(true, true)
            .align(SWT.FILL, SWT.FILL)
            .build());

        left.setLayout(newGridLayout()
            .build());

        allFieldsViewer = new ListViewer(left, SWT.MULTI |
            SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);

        allFieldsViewer.getList().setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());

        allFieldsViewer.setContentProvider(ArrayContentProvider.getInstance());
        allFieldsViewer.setInput(allFields);
        // Double-clicking adds the whole current selection, not only the clicked item.
        allFieldsViewer.addDoubleClickListener(
            event -> addSelected(allFieldsViewer.getSelection()));
        allFieldsViewer.getList()
            .addKeyListener(new AvailableFieldsKeyListener(this));
        allFieldsViewer.getList().setFocus();
      }

      {
        Composite right = new Composite(listCarrier, SWT.NONE);
        right.setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.CENTER)
            .build());

        right.setLayout(newGridLayout()
            .build());

        Button addButton = new Button(right, SWT.PUSH);
        addButton.setText(" > ");
        addButton.setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.BOTTOM)
            .grab(true, true)
            .build());

        addButton.addSelectionListener(new AddSelectedListener(this));

        Button addAllButton = new Button(right, SWT.PUSH);
        addAllButton.setText(">>");
        addAllButton.setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.TOP)
            .grab(true, true)
            .build());

        addAllButton.addSelectionListener(new AddAllListener(this));
      }
    }

    private void buildChosenList(Composite parent)
    {
      Composite listCarrier = new Composite(parent, SWT.NONE);
      listCarrier.setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.FILL)
          .grab(false, true)
          .build());

      listCarrier.setLayout(gridLayoutDefaults().numColumns(2)
          .build());

      {
        Composite left = new Composite(listCarrier, SWT.NONE);
        left.setLayoutData(gridDataDefaults().grab(true, true)
            .align(SWT.FILL, SWT.FILL)
            .build());

        left.setLayout(newGridLayout()
            .build());

        // Unlike the available list, it has no FULL_SELECTION style and no double-click handler.
        chosenFieldsViewer = new ListViewer(left, SWT.MULTI |
            SWT.V_SCROLL | SWT.H_SCROLL);

        chosenFieldsViewer.getList().setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .span(1, 3)
            .build());

        chosenFieldsViewer.setContentProvider(ArrayContentProvider.getInstance());
        chosenFieldsViewer.setInput(chosenFields);
        chosenFieldsViewer.getList().addKeyListener(new ChosenFieldsKeyListener(this));
      }

      {
        Composite right = new Composite(listCarrier, SWT.NONE);
        right.setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.CENTER)
            .build());

        right.setLayout(gridLayoutDefaults().numColumns(1)
            .build());

        moveUpButton = new Button(right, SWT.PUSH);
        moveUpButton.setText("\u2191");
        moveUpButton.setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.BOTTOM)
            .grab(false, true)
            .build());

        moveUpButton.addSelectionListener(new MoveUpListener(this));

        removeButton = new Button(right, SWT.PUSH);
        removeButton.setText(" \u2715 ");
        removeButton.setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.CENTER)
            .grab(false, false)
            .build());

        removeButton.addSelectionListener(new RemoveSelectedListener(this));

        moveDownButton = new Button(right, SWT.PUSH);
        moveDownButton.setText("\u2193");
        moveDownButton.setLayoutData(gridDataDefaults().align(SWT.FILL, SWT.TOP)
            .grab(false, false)
            .build());

        moveDownButton.addSelectionListener(new MoveDownListener(this));
      }
    }

    void addSelected(ISelection selection)
    {
      IStructuredSelection selectedAll = (IStructuredSelection) selection;
      // A null selection skips the loop, but the buttons and the host are still updated.
      if(selectedAll != null) {
        // Each entry is stored as its toString and skipped if already chosen; for example, chosen
        // [a, b] plus selection [b, c] gives [a, b, c].
        for(Object selected : selectedAll) {
          String selection2cps = selected.toString();
          if(!chosenFields.contains(selection2cps)) {
            chosenFields.add(selection2cps);
          }
        }
      }
      updateButtons();
      pageListener.pageChanged();
    }

    final void selectAll()
    {
      // Clearing first keeps previous choices from being doubled, and the chosen order resets to
      // the model's order.
      chosenFields.clear();
      // Adds the elements themselves rather than their toString, unlike addSelected.
      chosenFields.addAll(allFields);
      updateButtons();
      pageListener.pageChanged();
    }

    void removeSelected(ISelection selection)
    {
      IStructuredSelection selectedAll = (IStructuredSelection) selection;
      if(selectedAll != null) {
        for(Object selected : selectedAll) {
          String selection2cps = selected.toString();
          // remove(Object) drops only the first equal entry; names not in the list are ignored.
          chosenFields.remove(selection2cps);
        }
      }
      updateButtons();
      pageListener.pageChanged();
    }

    void moveUp(ISelection selection)
    {
      IStructuredSelection selectedAll = (IStructuredSelection) selection;
      if(selectedAll != null) {
        for(Object selected : selectedAll) {
          String selection2cps = selected.toString();
          int i = chosenFields.indexOf(selection2cps);
          // Index 0 stays put and a name not in the list gives -1, so neither swaps; taking b then
          // c from chosen [a, b, c] gives [b, a, c] and then [b, c, a], moving the block up
          // together.
          if(i > 0) {
            Collections.swap(chosenFields, i, i - 1);
          }
        }
      }
      // Unlike add and remove, moving does not call pageChanged.
      updateButtons();
    }

    final void moveDown(ISelection selection)
    {
      IStructuredSelection selectedAll = (IStructuredSelection) selection;
      if(selectedAll != null) {
        List selectedList = selectedAll.toList();
        // walk bottom-up so neighbouring selected entries don't swap with each other
        Collections.reverse(selectedList);
        for(String selection2cps : (List<String>) selectedList) {
          int i = chosenFields.indexOf(selection2cps);
          // The last entry stays in place; for example, chosen [a, b, c] with a and b selected is
          // processed as b then a, giving [a, c, b] and then [c, a, b].
          if(i < chosenFields.size() - 1) {
            Collections.swap(chosenFields, i, i + 1);
          }
        }
      }
      updateButtons();
    }

    private void updateButtons()
    {
      Display parentDisplay = parentComposite.getShell().getDisplay();
      // syncExec runs the block on the UI thread and waits for it, so the viewer is updated before
      // the caller goes on.
      parentDisplay.syncExec(() -> {
        // Binds the viewer again when it shows nothing yet or holds another list, for example
        // after applySettings swapped in a new list.
        if((chosenFieldsViewer.getList().getItems().length == 0
            || chosenFieldsViewer.getInput() != chosenFields) && !chosenFields.isEmpty()) {
          chosenFieldsViewer.setInput(chosenFields);
          moveUpButton.setEnabled(true);
          removeButton.setEnabled(true);
          moveDownButton.setEnabled(true);
        } else if(chosenFields.isEmpty()) {
          chosenFieldsViewer.setInput(chosenFields);
          // An empty list disables up, remove and down, since they have nothing to act on.
          moveUpButton.setEnabled(false);
          removeButton.setEnabled(false);
          moveDownButton.setEnabled(false);
        }
        // Refresh runs on every path so in-place edits to the already-bound list show up; when the
        // list is non-empty and already bound, the buttons keep their state.
        chosenFieldsViewer.refresh();
      });
    }

    @Override
    public void storeSettings(Serializable result)
    {
      // A result of any other type raises ClassCastException.
      copySettingsTo((CsvExportSettings) result);
    }

    @Override
    public void loadSettings(Serializable settings)
    {
      applySettings((CsvExportSettings) settings);
    }
  }

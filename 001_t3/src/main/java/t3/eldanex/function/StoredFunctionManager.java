/*
 * Builds a panel that lists the stored functions of one database on the left and opens them in
 * editor tabs on the right, with a toolbar, a context menu and a one-line status label. Each
 * remote action calls functionStore with a success callback and handleError as the failure
 * callback. startOperation and clearStatus wrap each action around one shared busy flag, so only
 * one action runs at a time. After a change the name list is fetched again, and open tabs whose
 * function vanished, was renamed or was overwritten are marked dirty. saveState and the state
 * constructor turn the panel and its open tabs into a FunctionState and back.
 */
package t3.eldanex.function;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.eldanex.actions.DatabaseInfoBarPanel;
import t3.utils.Action;
import t3.utils.FocusableControl;
import t3.utils.NestedMap;
import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import app.utils.gui.ClosableTabs;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.storedjs.StoredFunctions;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.NameValidator;
import t3.utils.swt.SplitPanel;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.TabFolderAdapter;
import t3.utils.al.tabs.BaseTab;
import t3.utils.al.tabs.ComposablePanel;

public final class StoredFunctionManager
extends BaseTab
implements FocusableControl, Action, ClosableTabs {

  public static final String ADD_EDIT_TITLE = "Add / Edit Stored Functions";
  public static final String TITLE = "Stored Functions";
  protected final AppWindow appWindow;
  protected final StoredFunctions functionStore;
  protected final String databaseName;
  protected SplitPanel splitter;
  private DatabaseInfoBar collectionView;
  /**
   * Time stamp of the newest list shown. updateFunctionList drops any list stamped earlier, so a
   * slow older fetch cannot replace a newer result.
   */
  protected java.util.Date lastRefresh = new Date();
  protected List functionNames = new ArrayList();
  protected org.eclipse.swt.widgets.List functionList;
  protected TabContainer tabFolder;
  protected Label statusLabel;
  /**
   * Added to each function tab item. When a tab is closed while the app window is unlocked, state
   * listeners are told that the set of tabs changed.
   */
  final DisposeListener disposeListener;

  /**
   * The constructor itself never calls initialize; this factory calls it once construction has
   * finished.
   */
  public static StoredFunctionManager create( Composite comp, AppWindow appwin, MongoConnection conn, String dbName )
  {
    StoredFunctionManager panel = new StoredFunctionManager( comp, appwin, conn, dbName );
    panel.initialize();
    return panel;
  }

  /**
   * The field initializers for focusListener, removeListener and commandInProgress run before this
   * body, so the listeners passed to children below are already set. Children are created in
   * top-to-bottom order: info bar, toolbar, then the split area. clearStatus must come last
   * because statusLabel is only created in createLayout.
   */
  public StoredFunctionManager( Composite parent, final AppWindow appWin, MongoConnection conn, String db )
  {
    super( parent, SWT.NONE, conn );
    this.appWindow = appWin;
    this.functionStore = appWin.getController().getStoredFunctions();
    this.databaseName = db;
    this.disposeListener = event -> {
      if( appWindow.isUnlocked() ) {
        fireStateChanged();
      }
    };
    setLayout( LayoutBuilder.create().build() );
    setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, true ).build() );
    addFocusListener( focusListener );
    createCollectionView();
    createToolBar( this );
    createLayout();
    clearStatus();
  }

  /**
   * Restores a saved panel. It starts with a null connection, so createLayout fetches no list.
   * Saved tabs are rebuilt first. Once a connection for the state is available, the info bar gets
   * it and perform loads the function list.
   */
  StoredFunctionManager( final FunctionState state, StateParams params )
  {
    this(
      (Composite) params.get( "parent" ),
      (AppWindow) params.get("appWindow"),
      (MongoConnection) null, (String) state.get( "database" )
    );

    restoreTabs( state );
    withConnection( state, (c) -> {
      collectionView.updateConnection( c );
      getParent().redraw();
      runWhenReady( this::perform );
    });
  }


  /**
   * A null text becomes empty, and any blank text empties the label. Otherwise the label reads
   * like " Fetching function list...  ". The parent is laid out again so the label's new width
   * takes effect.
   */
  protected void setStatus( boolean inProgress, String statusText )
  {
    commandInProgress = inProgress;
    currentCommand = Strings.nullToEmpty( statusText );
    Logger.debug( "commandInProgress = " + commandInProgress + " ("+ currentCommand +")");
    if( TextUtils.isBlank( currentCommand )) {
      statusLabel.setText( "" );
    } else {
      statusLabel.setText( " " + currentCommand + "...  " );
    }
    statusLabel.getParent().layout();
  }



  protected void beginOperation( String statusText )
  {
    setStatus( true, statusText );
  }



  protected void clearStatus()
  {
    setStatus( false, "" );
  }



  // returns true when another operation is still running
  protected boolean startOperation( String command )
  {
    if( commandInProgress ) {
      MessageDialogs.showMessage( getShell(), "In progress", "Another operation ("+ currentCommand +") is still in progress" );
      return true;
    }
    beginOperation( command );
    return false;
  }



  /**
   * Opens a modal input dialog prefilled with the current name and checked by NameValidator. A
   * rename only runs after OK and only when the name actually changed; entering the same name does
   * nothing.
   */
  public void promptRename( String functionName )
  {
    InputDialog inputDialog = new InputDialog( getShell(), "Rename function", "Rename " + functionName + " to...", functionName, new NameValidator() );
    inputDialog.setBlockOnOpen( true );
    if( inputDialog.open() == IDialogConstants.OK_ID) {
      String newName = inputDialog.getValue();
      if( !functionName.equals( newName )) {
        renameFunction( functionName, newName );
      }
    }
  }



  /**
   * The overwrite prompt is handed to the store, which decides when to call it. The callback
   * receives a Boolean success flag. Status is cleared before refreshFunctionList, because the
   * refresh would otherwise find the flag still set and be refused. On success, tabs still showing
   * the old name are marked dirty.
   */
  public void renameFunction( final String fromFcnName, final String toFcnName )
  {
    if( startOperation( "Renaming " + fromFcnName + " to " + toFcnName )) { return; }

    functionStore.renameFunction( getConnection(), databaseName, fromFcnName, toFcnName, confirmOverwrite( "Rename function" ), ( Boolean success ) -> {

      clearStatus();
      refreshFunctionList();
      if( success.booleanValue() ) {
        MessageDialogs.showOptionDialogWithDefault(
            getShell(), "Rename function",
        String.format( "Function %s has been renamed to %s", fromFcnName, toFcnName ), MessageDialog.INFORMATION,
            "StoredJSManager.asyncRenameFunction.success_dialog", new String[]{"OK"}, 0, -1
        );

        getFunctionTabs().stream()
            .filter( function -> function.functionName.equals( fromFcnName ) )
            .forEach( tab -> tab.markDirty() );
      }
    }, this::handleError);
  }



  /**
   * The returned supplier may be called off the UI thread, so syncExec runs the dialog on the
   * display thread and waits for the answer. A one-slot list carries the answer out of the lambda.
   * Button 0 ("Overwrite") gives true and any other status gives false. If no answer was recorded,
   * the result is true.
   */
  protected BooleanSupplier confirmOverwrite( final String title )
  {
    return () -> {
      List response = new ArrayList( 1 );
      Display.getDefault().syncExec( () -> {
        final String message =
        String.format(
          "A function with this name already exists in this database.%n%n" +
          "Do you want to overwrite?"
        );
        int status = MessageDialogs.open(
          getShell(),
          title,
          message,
          MessageDialog.CONFIRM,
          new String[]{"Overwrite", "Cancel"},
          0
        );
        response.add( status == 0 ); // "Overwrite"
      } );
      return response.isEmpty() ? true : (Boolean) response.get( 0 );
    };
  }



  @Override
  public void perform() { refreshFunctionList(); }



  /**
   * Runs the remote listing under the busy flag; if another action is running, the refresh is
   * refused with a message. The callback passes the names and their time stamp on to
   * updateFunctionList.
   */
  public void refreshFunctionList()
  {
    if( startOperation( "Fetching function list" )) { return; }

    functionStore.listFunctions( getConnection(), databaseName, (list,date)-> {
      // the tab may have been closed (and its panel disposed) while the list was read
      if( isDisposed() ) { return; }
      clearStatus();
      updateFunctionList( list, date );
    }, this::handleError);
  }



  /**
   * Returns the live function tabs in folder order. Tabs holding any other control, and controls
   * already disposed, are skipped.
   */
  protected List<FunctionTab> getFunctionTabs()
  {
    List<FunctionTab> functionTabs = new ArrayList<>();
    for( CTabItem tab : tabFolder.getItems() ) {
      Control ctl = tab.getControl();
      if( ctl instanceof FunctionTab && !ctl.isDisposed() ) {
        functionTabs.add( (FunctionTab) ctl );
      }
    }
    return functionTabs;
  }



  /**
   * Selects an already open tab with this name rather than loading a second copy. A null name
   * skips the search and goes straight to loadFunction.
   */
  public void openFunction( String name )
  {
    if( name != null ) {
      for( FunctionTab fct : getFunctionTabs() ) {
        if( name.equals( fct.functionName ) ) {
          tabFolder.setSelection( fct.tabItem );
          return;
        }
      }
    }

    loadFunction( name );
  }



  /**
   * Each newly loaded tab gets disposeListener, is selected, and triggers a state change so the
   * saved set of tabs includes it.
   */
  public void loadFunction( String name )
  {
    if( startOperation( "Loading " + name )) { return; }

    functionStore.getFunction( getConnection(), databaseName, name, (String body) -> {
      if( isDisposed() ) { return; }
      clearStatus();
      FunctionTab tab = FunctionTab.create( this, tabFolder, name, body );
      tab.tabItem.addDisposeListener(disposeListener);
      tabFolder.setSelection( tab.tabItem );
      fireStateChanged();
    }, this::handleError);
  }



  /**
   * Names that already have a tab are dropped from the fetch. The loop selects each open tab in
   * turn, so the last open tab ends up selected. Example: with a, b and c chosen and b open, only
   * a and c are fetched. If everything is already open, the busy flag is released without a remote
   * call.
   */
  public void loadFunctions( List names )
  {
    if( startOperation( "Loading " + names.size() + " functions" )) { return; }

    List funcsToFetch = new ArrayList( names );

    for( FunctionTab fct : getFunctionTabs() ) {
      tabFolder.setSelection( fct.tabItem );
      funcsToFetch.remove( fct.functionName );
    }

    if( funcsToFetch.isEmpty() ) {
      clearStatus();
      return;
    }

    // Tabs are created in the map's key order, and the last one created is selected. Each created
    // name is removed from funcsToFetch, so any name left means the store returned fewer functions
    // than requested.
    functionStore.getFunctions( getConnection(), databaseName, funcsToFetch, (m) -> {
      clearStatus();
      FunctionTab lastFunction = null;
      for( Iterator iter = m.keySet().iterator(); iter.hasNext(); ) {
        String name = (String) iter.next();
        lastFunction = FunctionTab.create( this, tabFolder, name, (String) m.get( name ) );
        lastFunction.tabItem.addDisposeListener( disposeListener );
        funcsToFetch.remove( name );
        fireStateChanged();
      }
      if( lastFunction != null ) {
        tabFolder.setSelection( lastFunction.tabItem );
      }

      if( !funcsToFetch.isEmpty() ) {
        showError( "Could not load some of the functions", null );
      }
    }, this::handleError);
  }



  /**
   * Confirmation comes before the busy check, so the user confirms even when the removal is then
   * refused as busy. Open tabs of the removed function stay open and are only marked dirty.
   */
  public void removeFunction( String name )
  {
    if( confirmRemove( name ) ) {
      if( startOperation( "Removing " + name )) { return; }

      functionStore.deleteFunction( getConnection(), databaseName, name,
          () -> {
            clearStatus();
            refreshFunctionList();
            final String message =
              String.format(
                  "The following function has been removed from the database:%n%n%s",
                  name
              );
            MessageDialogs.showOptionDialogWithDefault(
                getShell(),
                "Remove function",
                message,
                MessageDialog.INFORMATION,
                "StoredJSManager_single_func_remove_success",
                new String[]{"OK"},
                0, -1
            );
            closeFunctionTabs( Arrays.asList( name ) );
          },
          this::handleError
      );
    }
  }



  /**
   * Marks every function tab whose name is in names as dirty. No tab is disposed here.
   */
  protected void closeFunctionTabs( List names )
  {
    for( CTabItem tab : tabFolder.getItems() ) {
      Control control = tab.getControl();
      if( control instanceof FunctionTab ) {
        FunctionTab functionTab = (FunctionTab) control;
        if( names.contains( functionTab.functionName ) ) {
          functionTab.markDirty();
        }
      }
    }
  }



  /**
   * The confirmation lists at most 20 names, one per line. For 25 names it shows the first 20
   * followed by "...", then "(25 total)". The same text is reused in the success dialog.
   */
  public void removeFunctions( List names )
  {
    StringBuilder message = new StringBuilder( TextUtils.joinLimited( "\n", names, 20 ));
    if( names.size() > 20 ) {
      message.append( "\n...\n(" + names.size() + " total)" );
    }

    if( confirmRemove( message.toString() ) ) {
      if( startOperation( "Removing multiple functions" )) { return; }

      functionStore.deleteFunctions( getConnection(), databaseName, names,
          () -> {
            clearStatus();
            refreshFunctionList();
            closeFunctionTabs( names );
            final String text =
              "The following functions were successfully removed from the database:\n\n"
              + message;

            MessageDialogs.showOptionDialogWithDefault(
                getShell(),
                "Remove functions",
                text, MessageDialog.INFORMATION,
                "StoredJSManager_multi_func_remove_info",
                new String[]{"OK"},
                0, -1
            );
          },
          this::handleError
      );
    }
  }



  /**
   * The list goes on the left of the splitter. The right side holds the tab folder above a status
   * row. Weights 25:85 give the list about 25/110, roughly 23 percent, of the width. The first
   * fetch only happens when a connection already exists.
   */
  protected void createLayout()
  {
    splitter = new SplitPanel( this, SWT.HORIZONTAL );
    splitter.setLayout( LayoutBuilder.create().columns( 2 ).build() );
    splitter.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, true ).build() );
    createFunctionList( splitter );
    Composite tabPanel = new Composite( splitter, SWT.NONE );
    tabPanel.setLayout( LayoutBuilder.create().build() );
    tabPanel.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, true ).build() );
    createTabFolder( tabPanel );
    Composite statusPanel = SwtHelper.createSizedComposite( tabPanel, 1 );
    statusLabel = new Label( statusPanel, SWT.NONE );
    statusLabel.setLayoutData( LayoutDataBuilder.create().align( SWT.LEFT, SWT.CENTER ).grab( true, false ).build() );
    statusLabel.setText( " " );

    splitter.setWeights( new int[] { 25, 85 } );
    if( getConnection() != null ) {
      refreshFunctionList();
    }
  }



  /**
   * Focus on the folder activates the window, and switching tabs fires a state change.
   */
  protected void createTabFolder( final Composite parent )
  {
    tabFolder = new TabContainer( parent, true );
    tabFolder.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, true ).build() );
    tabFolder.addFocusListener( focusListener );
    tabFolder.addSelectionListener( new TabChangeListener( this ));
    tabFolder.addCTabFolder2Listener( new TabFolderAdapter() );
  }



  /**
   * Returns false as soon as one live function tab refuses to close; tabs after it are not asked.
   */
  @Override
  public boolean canClose()
  {
    boolean result = true;
    for( CTabItem tab : tabFolder.getItems() ) {
      Control control = tab.getControl();
      if( control instanceof FunctionTab && !control.isDisposed() ) {
        FunctionTab functionTab = (FunctionTab) control;
        if( !functionTab.canClose() ) {
          result = false;
          break;
        }
      }
    }
    return result;
  }



  /**
   * The list starts disabled with a "Loading..." entry. Every list listener checks isEnabled, so
   * the placeholder cannot be opened, renamed or removed. The remove item shares removeListener
   * with the toolbar button.
   */
  protected void createFunctionList( Composite parent )
  {
    final Composite listComposite = new Composite( parent, SWT.NONE );
    listComposite.setLayout( LayoutBuilder.create().build() );
    listComposite.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, true ).build() );

    functionList = new org.eclipse.swt.widgets.List( listComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
    functionList.addMouseListener( new OpenOnDoubleClickListener( this ));
    functionList.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, true ).build() );
    functionList.addFocusListener( focusListener );
    functionList.setEnabled( false );
    functionList.add( "Loading..." );

    // create listing context menu
    final Menu menu = new Menu( functionList );
    MenuItem selectItem = new MenuItem( menu, SWT.NONE );
    selectItem.setText( "Edit selected function(s)" );
    selectItem.setImage( IconRegistry.getIcon( IconKey.Edit ));
    selectItem.addSelectionListener( new EditSelectionListener( this ));
    MenuItem removeItem = new MenuItem( menu, SWT.NONE );
    removeItem.setText( "Remove selected function(s)" );
    removeItem.setImage( IconRegistry.getIcon( IconKey.Remove ));
    removeItem.addSelectionListener( removeListener );
    MenuItem renameMenu = new MenuItem( menu, SWT.NONE );
    renameMenu.setText( "Rename selected function" );
    renameMenu.setImage( IconRegistry.getIcon( IconKey.Blank ));
    renameMenu.addSelectionListener( new RenameSelectionListener( this ));
    functionList.setMenu( menu );
  }

  /**
   * A field initializer, so it is set before the constructor body passes it to the panel, toolbar,
   * list and folder.
   */
  protected final FocusListener focusListener = new ActivateOnFocusListener( this );



  /**
   * A list stamped at or after lastRefresh replaces the contents; equal stamps are accepted. Open
   * tabs whose name is missing from the new list are marked dirty. An empty result shows a hint
   * line and leaves the list disabled, so the hint can never be treated as a function name.
   */
  protected void updateFunctionList( final List result, final Date refreshTime )
  {
    synchronized( lastRefresh ) {
      if( refreshTime.compareTo( lastRefresh ) >= 0 ) {
        if( !functionList.isDisposed() ) {
          functionNames = result;
          functionList.removeAll();
          result.forEach( (Consumer<String>) functionList::add );
          getFunctionTabs().stream()
            .filter( fct -> !result.contains( fct.getFunctionName() ) )
            .forEach( FunctionTab::markDirty );
          lastRefresh = refreshTime;
          if( result.isEmpty() ) {
            functionList.add( "Click (+) to add a function." );
          } else {
            functionList.setToolTipText(
              String.format( "Functions stored in this database.%nDouble-click on a function name to open it." )
            );
          }
          functionList.setEnabled( !result.isEmpty() );
        }
      }
    }
  }



  /**
   * Points the info bar at this database and its "system.js" collection. A connection is set only
   * when one exists.
   */
  protected void createCollectionView()
  {
    collectionView = DatabaseInfoBar.create( this, getConnection(), getDatabaseName(), getStoreId(), ObjectKind.COLLECTION, Optional.empty() );
    if( getConnection() != null ) {
      collectionView.setConnection( getConnection() );
    }
    collectionView.setDatabase( databaseName );
    collectionView.setCollection( "system.js" );
  }



  /**
   * Add, remove and refresh buttons. The remove button shares one listener instance with the
   * context menu.
   */
  protected void createToolBar( Composite parent )
  {
    ToolBar toolBar = new ToolBar( parent, SWT.NONE );
    toolBar.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, false ).build() );
    toolBar.addFocusListener( focusListener );
    final ToolItem addItem = new ToolItem( toolBar, SWT.PUSH );
    addItem.setImage( IconRegistry.getIcon( IconKey.Add ));
    addItem.setToolTipText( "Add a new function to the collection" );
    addItem.addSelectionListener( new AddFunctionListener( this ));
    final ToolItem removeItem = new ToolItem( toolBar, SWT.PUSH );
    removeItem.setImage( IconRegistry.getIcon( IconKey.Remove ));
    removeItem.setToolTipText( "Remove selected functions from the database" );
    removeItem.addSelectionListener( removeListener );
    new ToolItem( toolBar, SWT.SEPARATOR );
    final ToolItem refreshItem = new ToolItem( toolBar, SWT.PUSH );
    refreshItem.setImage( IconRegistry.getIcon( IconKey.Refresh ));
    refreshItem.setToolTipText( "Refresh the list of functions from the database" );
    refreshItem.addSelectionListener( new RefreshFunctionListener( this ));
  }

  protected final SelectionListener removeListener = new RemoveFunctionsListener( this );



  /**
   * Returns true only for button 0 ("Remove"). Cancel or closing the dialog gives false.
   */
  protected boolean confirmRemove( final String names )
  {
    final String message = String.format(
        "Are you sure you want to remove the following function(s)?%n%n%s",
        names
        );

    int result = MessageDialogs.open(
        getShell(),
        "Remove function(s)",
        message,
        MessageDialog.CONFIRM,
        new String[]{"Remove", "Cancel" },
        0 );

    return result == 0; // "Remove"
  }



  /**
   * A tab with no stored name has never been saved, so there is nothing to reload. On success the
   * body replaces the editor text and the tab becomes clean. On failure the error is shown and the
   * tab is marked dirty.
   */
  public void reloadFunction( FunctionTab tab )
  {
    if( tab.functionName != null ) {
      if( startOperation( "Loading function " + tab.functionName )) { return; }

      functionStore.getFunction( getConnection(), databaseName, tab.functionName,
          (body) -> {
            clearStatus();
            refreshFunctionList();
            tab.setFormattedBody( body );
            tab.setFunctionName( tab.functionName );
            tab.setDirty( false );
            tab.updateTabLabel();
            tab.fireStateChanged();
          },
          (e)-> {
            handleError( e );
            tab.markDirty();
          }
      );
    }
  }



  /**
   * After deletion, this tab is closed by disposing its item. Any other tabs with the same name
   * are marked dirty. The dialog key is built from the class, so it differs from the keys used for
   * list removals.
   */
  public void deleteFunction( FunctionTab tab )
  {
    if( tab.functionName != null ) {
      if( confirmRemove( tab.functionName )) {
        if( startOperation( "Removing " + tab.functionName)) { return; }

        functionStore.deleteFunction( getConnection(), databaseName, tab.functionName,
            () -> {
              clearStatus();
              tab.setDirty( true );
              refreshFunctionList();
              final String remove =
                String.format(
                      "The following function has been successfully removed from the database:%n%n%s",
                      tab.functionName
                );
              final String title = "Success";
              final String commandGroup = getClass() + "success_delete";
              MessageDialogs.showOptionDialogWithDefault(
                  getShell(),
                  title,
                  remove,
                  MessageDialog.INFORMATION,
                  commandGroup,
                  new String[]{"OK"},
                  0, -1
              );

              tab.tabItem.dispose();
              closeFunctionTabs( Arrays.asList( tab.functionName ) );
            },
            this::handleError
        );
      }
    }
  }



  /**
   * The name typed in the tab is compared with the stored name. Any difference, including a
   * never-saved tab whose stored name is null, counts as a rename. The name is checked before the
   * busy flag is taken, and status reads like "Saving a as b". Only a rename gets an overwrite
   * prompt; saving under the same name passes null. A null body releases the flag and saves
   * nothing.
   */
  public void saveFunction( FunctionTab tab )
  {
    String fcnName = tab.getFunctionName();
    boolean isRename = !( fcnName.equals( tab.functionName ) );

    String errorMessage = new NameValidator().isValid( fcnName );
    if( errorMessage != null ) {
      showError( errorMessage, null );
      return;
    }

    String statusString = "Saving " + fcnName;
    if( isRename && tab.functionName != null ) {
      statusString = "Saving " + tab.functionName + " as " + fcnName;
    }
    if( startOperation( statusString ) ) { return; }

    final BooleanSupplier overwriteConfirmer = isRename ? confirmOverwrite( "Save function" ) : null;

    final String js = tab.getFormattedBody();
    if( js == null ) {
      clearStatus();
      return;
    }

    // Other tabs with the saved name are marked dirty. The tab itself is updated only when the
    // store reports true and the panel is still alive. Bodies longer than 5000 characters pass
    // true to refreshDetails.
    functionStore.saveFunction( getConnection(), databaseName, fcnName, js, overwriteConfirmer,
        (response) -> {
          clearStatus();
          refreshFunctionList();
          getFunctionTabs().stream()
            .filter( fct -> fct.getFunctionName().equals( fcnName ) && !fct.equals( this ) )
            .forEach( fct -> { fct.setDirty( true ); fct.fireStateChanged(); } );

          if( response.booleanValue() && !isDisposed() ) {
            tab.functionName = fcnName;
            tab.setDirty( false );
            tab.refreshDetails( js, js.length() > 5000 );
            tab.removeItem.setEnabled(true);
            tab.refreshItem.setEnabled(true);
            tab.fireStateChanged();
            final String savedMessage =
              String.format("The following function has been successfully saved to database:%n%n%s",
                  tab.functionName);
            final String title = "Save";
            final String commandGroup = getClass() + "save_success";
            MessageDialogs.showOptionDialogWithDefault(
                getShell(),
                title,
                savedMessage,
                MessageDialog.INFORMATION,
                commandGroup,
                new String[]{"OK"},
                0, -1
            );
          }
        }, this::handleError
    );
  }



  /**
   * Synchronous version of saveFunction that returns whether the function was saved. It does not
   * take the busy flag. An IllegalArgumentException from the store is shown and yields false; an
   * invalid name or a null body also yields false.
   */
  public boolean trySaveFunction( FunctionTab tab )
  {
    String fcnName = tab.getFunctionName();
    boolean isRename = !( fcnName.equals( tab.functionName ) );

    String errorMessage = new NameValidator().isValid( fcnName );
    if( errorMessage != null ) {
      showError( errorMessage, null );
      return false;
    }

    final BooleanSupplier overwriteConfirmer = isRename ? confirmOverwrite( "Save function" ) : null;

    final String js = tab.getFormattedBody();
    if( js == null ) {
      return false;
    }

    boolean saved;
    try {
      saved = functionStore.saveFunctionNow( getConnection(), databaseName, fcnName, js, overwriteConfirmer );
    }
    catch( IllegalArgumentException e ) {
      showException( e );
      return false;
    }

    if( saved ) {
      tab.functionName = fcnName;
      tab.setDirty( false );
      tab.refreshDetails( js, js.length() > 5000 );
      tab.removeItem.setEnabled( true );
      tab.refreshItem.setEnabled( true );
      tab.fireStateChanged();
      final String savedMessage = String.format(
        "The following function has been successfully saved to database:%n%n%s",
        tab.functionName
      );
      final String title = "Save";
      final String commandGroup = getClass() + "save_success";
      MessageDialogs.showOptionDialogWithDefault(
        getShell(),
        title,
        savedMessage,
        MessageDialog.INFORMATION,
        commandGroup,
        new String[]{"OK"},
        0, -1
      );

    }
    return saved;
  }



  protected void showErrorMessage( String message )
  {
    showError( message, null );
  }



  protected void showException( Throwable cause )
  {
    MessageDialogs.showErrorWithCause( getShell(), "JS Function Error", "", cause  );
  }



  protected void showError( String message, Throwable cause )
  {
    MessageDialogs.showErrorWithCause( getShell(), "JS Function Error", message, cause  );
  }



  /**
   * Shows the error and also clears the busy flag; it is the standard failure callback. A failure
   * that comes back after the tab was closed (and its panel disposed) is dropped.
   */
  protected void handleError( Throwable cause ) {
    if( isDisposed() ) { return; }
    showException( cause );
    clearStatus();
  }



  /**
   * One busy flag shared by every remote action, changed only through setStatus. currentCommand
   * names the running action for the busy message.
   */
  protected boolean commandInProgress = false;
  protected String currentCommand = null;


  @Override
  public String getDatabaseName() { return databaseName; }



  public String getStoreId() { return functionStore.getCollectionName(); }



  protected void activateWindow()
  {
    appWindow.activate( getShell() );
  }



  @Override
  public CTabFolder getTabFolder()
  {
    return tabFolder;
  }



  /**
   * Records the info bar, the database name, the connection info and the open tabs. The state
   * constructor reads "database" and "tabs" back.
   */
  public final FunctionState saveState()
  {
    final FunctionState result = new FunctionState();
    saveCollectionView( result );
    result.put( "database", databaseName );
    addConnectionInfo( result );
    saveTabs( result );
    return result;
  }



  /**
   * Saves only tabs whose control is a FunctionTab; tabs with any other or no control are skipped.
   */
  private void saveTabs( FunctionState parent )
  {
    List tabStates = new ArrayList();
    for( CTabItem item : tabFolder.getItems() ) {
      if( !( item.getControl() instanceof FunctionTab ) ) { continue; }
      FunctionTab tab = (FunctionTab) item.getControl();
      Map state = tab.toStateMap( parent );
      // "text" holds the name currently typed in the tab, and "selected" is true only for the
      // folder's selected item; restoreTab reads both.
      state.put( "text", tab.getFunctionName() );
      state.put( "selected", Boolean.valueOf( tabFolder.getSelection() == item ));
      tabStates.add( state );
    }
    parent.put( "tabs", tabStates );
  }



  /**
   * The state must contain a "tabs" list. Each entry gets a new tab item with disposeListener
   * attached, and its content is filled in later by restoreTab.
   */
  private void restoreTabs( FunctionState state )
  {
    List tabStates = (List) state.get( "tabs" );
    for( Iterator iter = tabStates.iterator(); iter.hasNext(); ) {
      Map data = (Map) iter.next();
      NestedMap nm = new NestedMap( data );
      CTabItem tabItem = SwtHelper.createTabItem( tabFolder, 0 );
      tabItem.addDisposeListener(disposeListener);
      restoreTab( tabItem, nm );
    }
  }



  /**
   * Filling the tab is deferred with runWhenReady. The saved "id" looks up the panel state, which
   * is then restored as a ComposablePanel with this manager, the folder, the item and the saved
   * name. If no panel comes back, an info-bar panel is used instead. "selected" must be present,
   * because it is unboxed.
   */
  protected void restoreTab( final CTabItem tabItem, final NestedMap state )
  {
    final CTabFolder tabFolder = tabItem.getParent();
    tabItem.setShowClose( true );
    runWhenReady( () -> {
      State panelState = StateManager.getInstance().get( (String) state.get( "id" ) );
      StateParams params = new StateParams(
        "owner", StoredFunctionManager.this,
        "parent", tabFolder,
        "tabItem", tabItem,
        "text", state.get( "text" )
      );
      ComposablePanel panel = ArchiveImportPage.restore( ComposablePanel.class, panelState, params );
      if( panel == null ) {
        panel = new DatabaseInfoBarPanel( tabFolder, panelState );
      }
      tabItem.setControl( panel );
      if( (Boolean) state.get( "selected" ) ) {
        tabFolder.setSelection( tabItem );
      }
    });
  }



  private void saveCollectionView( FunctionState parent )
  {
    parent.saveInfoBar( collectionView );
  }



  @Override
  public State getState() {
    return saveState();
  }



  private static final String STORAGE_KEY = "StoredJSManager";
}

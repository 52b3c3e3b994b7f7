/*
 * TableViewer subclass that can move cell focus from code. setFocusCellManager stores the manager
 * and looks up its non-public setFocusCell method by reflection. focusCellAt then clamps a row and
 * column, selects that row's element and invokes the method on the stored manager. Until a manager
 * has been set and the lookup has succeeded, focusCellAt does nothing.
 */
package app.utils.docsview;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

public class DocsTableViewer extends TableViewer {
  private Method setFocusCellMethod = null;
  private TableViewerFocusCellManager focusCellManager = null;

  public DocsTableViewer( Table table ) {
    super( table );
  }


  /**
   * Turns a raw SWT item and column index, as carried by paint events, into this viewer's
   * ViewerCell.
   */
  public ViewerCell cellAt( Widget item, int index ) {
    return getViewerRowFromItem( item ).getCell( index );
  }


  /**
   * Has the same effect as setFocusCellManager.
   */
  public void setCellFocusManager( TableViewerFocusCellManager focusCellManager ) {
    setFocusCellManager( focusCellManager );
  }

  public void setFocusCellManager( TableViewerFocusCellManager focusCellManager ) {
    this.focusCellManager = focusCellManager;
    try {
      // getDeclaredMethod only searches the exact class it is called on, and setFocusCell is
      // declared on the parent class, so the lookup starts from getSuperclass.
      setFocusCellMethod = TableViewerFocusCellManager.class.getSuperclass().getDeclaredMethod(
          "setFocusCell", ViewerCell.class );
    }
    catch ( NoSuchMethodException e ) {
      Logger.error( "Failed to get handle on setFocusCell!" );
      return;
    }

    // This lets invoke call the method despite its access modifier.
    setFocusCellMethod.setAccessible( true );
  }


  public void focusCellAt( int row, int col ) {
    if ( setFocusCellMethod == null ) {
      return;
    }

    // It is an error to attempt to focus a cell without columns or items
    if ( getTable().getColumnCount() == 0 ) {
      // Without columns or items there is no cell to focus, so the call returns without changing
      // selection.
      return;
    }

    if ( getTable().getItemCount() == 0 ) {
      return;
    }

    // Keep the row/col index within correct range
    if ( row < 0 ) {
      row = 0;
    } else if ( row >= getTable().getItemCount() ) {
      // With 10 items, row 12 clamps to 9 and row -3 clamps to 0; the column is clamped the same
      // way below.
      row = getTable().getItemCount() - 1;
    }

    // Convenience access
    ViewerRow viewerRow = getViewerRowFromItem( getTable().getItem( row ) );


    // The row's data element is selected with reveal set to true, so the row is scrolled into view
    // before its cell receives focus.
    setSelection( new StructuredSelection( viewerRow.getItem().getData() ), true );

    if ( col < 0 ) {
      col = 0;
    } else if ( col >= getTable().getColumnCount() ) {
      col = getTable().getColumnCount() - 1;
    }

    try {
      // Any failure of the reflective call is logged and swallowed, and the selection made above
      // stays in place.
      setFocusCellMethod.invoke( focusCellManager, viewerRow.getCell( col ) );
    } catch ( IllegalAccessException ex ) {
      Logger.error( ex.getMessage() );
    } catch ( InvocationTargetException ex ) {
      Logger.error( ex.getMessage() );
    } catch (Exception ex ) {
      Logger.error( ex.getMessage() );
    }
  }
}

/*
 * Keeps a list of states with a cursor at the current one. It calls the undo or redo consumer with
 * the state moved to, and the change runnable after each push. The first entry is a base state:
 * undo stops at index 0.
 */
package t3.eldanex.reschema;

import java.util.LinkedList;
import java.util.function.Consumer;

public class UndoHistory {

	LinkedList history = new LinkedList();
	int index;
	int limit;
	Consumer undoAction;
	Consumer redoAction;
	Runnable changeAction;


	public UndoHistory( Consumer undoAction, Consumer redoAction, Runnable changeAction ) {
		this( undoAction, redoAction, changeAction, -1 );
	}


	public UndoHistory( Consumer undoAction, Consumer redoAction, Runnable changeAction, int limit ) {
		this.undoAction = undoAction;
		this.redoAction = redoAction;
		this.changeAction = changeAction;
		this.limit = limit;

		index = -1;
	}


	public Object getCurrent() {
		if( history.isEmpty() ) {
			return null;
		}
		return history.get( index );
	}


	public void undo() {
		if( index > 0 ) {
			index--;
			undoAction.accept( getCurrent() );
		}
	}


	public void redo() {
		if( index < history.size() - 1 ) {
			index++;
			redoAction.accept( getCurrent() );
		}
	}


	/**
	 * With limit 3 and entries A, B, C at index 2, pushing D drops A and leaves B, C, D at index
	 * 2.
	 */
	public void push( Object item ) {
		//** drop redo entries beyond the current position
		if( index < history.size() - 1 ) {
			history.subList( index + 1, history.size() ).clear();
		}
		//** a limit of zero or less means unlimited
		if( limit > 0 && history.size() >= limit ) {
			history.removeFirst();
			index--;
		}
		history.add( item );
		index++;
		changeAction.run();
	}


	public boolean canUndo() {
		return index - 1 >= 0;
	}


	public boolean canRedo() {
		return index + 1 < history.size();
	}


	/**
	 * Does not run the change action.
	 */
	public void clearHistory() {
		index = -1;
		history.clear();
	}


	public LinkedList getHistory() {
		return history;
	}
}

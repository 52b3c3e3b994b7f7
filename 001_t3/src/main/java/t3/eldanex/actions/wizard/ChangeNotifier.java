package t3.eldanex.actions.wizard;

import java.util.Observable;
import java.util.Observer;

/**
 * Observable that tells its listeners of every change it is told about.
 */
@SuppressWarnings("deprecation")
public class ChangeNotifier extends Observable {

    /**
     * Delegates to Observable, which ignores a listener that is already registered.
     */
    public void addListener(Observer listener) {
        addObserver(listener);
    }

    public void notifyChanged() {
        // Without setChanged, notifyObservers does nothing. It also clears the flag again, so each
        // change needs this pair.
        setChanged();
        notifyObservers();
    }
}

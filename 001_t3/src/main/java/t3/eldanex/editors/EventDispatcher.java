/*
 * Keeps Consumer listeners in the order they were added and hands each fired enum value to all of
 * them in that order; one added twice runs twice, and removal drops only the first match.
 */
package t3.eldanex.editors;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Simplified custom event handler.
 */
public class EventDispatcher
{
    private List listeners = new LinkedList();

    public void fireEvent(Enum event)
    {
        listeners.forEach(listener -> ((Consumer)listener).accept(event));
    }


    public void addListener(Consumer listener)
    {
        listeners.add(listener);
    }


    public void removeListener(Consumer listener)
    {
        listeners.remove(listener);
    }
}

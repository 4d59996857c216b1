package mitaza.debuginstrumentation.notifier;

import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;

/**
 * Called on the event-handler thread while the target thread is suspended.
 */
public interface MethodNotifier {

    // Metoden der kaldes, når en metode startes
    public void methodEntryEvent(MethodEntryEvent me);

    // Metoden der kaldes, når en metode slutter
    public void methodExitEvent(MethodExitEvent me);
}

/*
 * Drains a JDI event queue on a thread started by the constructor, passes method entry and exit
 * events to the notifier, and resumes each event set once handled. The loop ends only when the VM
 * disconnects.
 */
package mitaza.debuginstrumentation;

import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventQueue;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;

import mitaza.debuginstrumentation.notifier.MethodNotifier;

public class MethodHandler implements Runnable{

    private final MethodNotifier notifier;
    private final EventQueue queue;

    private Thread thread;

    public MethodHandler(MethodNotifier notifier, EventQueue queue) {

        this.notifier = notifier;
        this.queue = queue;

        // Starting here means constructing the handler is enough to begin consuming events.
        thread = new Thread(this, "event-handler");
        thread.start();
    }

    public void run() {
        EventSet eventSet = null;
        while (true) {
            try {
                // blocks until there is a set of events to service
                eventSet = queue.remove();
                EventIterator it = eventSet.eventIterator();
                while (it.hasNext()) {
                    handleEvent(it.nextEvent());
                }
                // The facade's requests suspend the event thread, so skipping this resume would
                // leave that thread stopped.
                eventSet.resume();
            } catch (InterruptedException e) {
                // Ignore
            } catch (VMDisconnectedException discExc) {
                // Disconnection is the only exit; interrupts are ignored and the loop waits again.
                break;
            }
        }
    }

    /**
     * Any event other than method entry or exit is dropped.
     */
    private void handleEvent(Event event) {
        if (event instanceof MethodEntryEvent) {
            notifier.methodEntryEvent((MethodEntryEvent) event);
        } else if (event instanceof MethodExitEvent) {
            notifier.methodExitEvent((MethodExitEvent) event);
        }
    }

}

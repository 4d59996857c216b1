/*
 * Reads event sets from one JDI event queue on its own thread, which the constructor starts at
 * once. It passes method entry and exit events to the MethodNotifier and resumes each set
 * afterwards. The loop ends only when the VM disconnects.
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

public class MethodHandler implements Runnable {

    private final MethodNotifier notifier;
    private final EventQueue queue;
    private Thread thread;

    public MethodHandler(MethodNotifier notifier, EventQueue queue){
        this.notifier = notifier;
        this.queue = queue;
        // Starting the thread in the constructor means that creating the object is enough to begin
        // handling events.
        thread = new Thread(this,"event-handler");
        thread.start();
    }

    public void run() {
        EventSet eventSet = null;
        while(true){
            try {
                // remove blocks until the VM posts the next event set.
                eventSet = queue.remove();
                EventIterator it = eventSet.eventIterator();
                while (it.hasNext()) {
                    handleEvent(it.nextEvent());
                }
                // The requests suspend the event thread, so without this resume the target thread
                // would stay halted after each method entry or exit.
                eventSet.resume();
            } catch (InterruptedException exc) {
                // Ignore
            }catch(VMDisconnectedException discExc){
                // A disconnected VM ends the thread; an interrupt only restarts the loop.
                break;
            }
	}
        
    }

    /**
     * Any other event type, such as VM start or death, is dropped without notification.
     */
    private void handleEvent(Event event) {
        if (event instanceof MethodEntryEvent){
            notifier.methodEntryEvent((MethodEntryEvent) event);
        } else if(event instanceof MethodExitEvent){
            notifier.methodExitEvent((MethodExitEvent) event);
        }

    }



}

/*
 * Handles method entry and exit events by printing the declaring class, the method name and the
 * argument list to standard output, and by reporting begin or end to MonsterLogger under the class
 * and method names.
 */
package mitaza.debuginstrumentation.notifier.impl;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Method;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;

import mitaza.MonsterLogger;
import mitaza.debuginstrumentation.notifier.MethodNotifier;

public class MethodNotifierImpl implements MethodNotifier{

    

    public void methodEntryEvent(MethodEntryEvent me) {
        Method method = me.method();

            // declaringType().name() gives the fully qualified name of the declaring class.
            String klasse = method.declaringType().name();
            System.out.println("Klasse:"+klasse);

            System.out.println("Metode: "+method.name());
            // The logger is called before the arguments are looked up, so begin is still recorded
            // when that lookup throws.
            MonsterLogger.begin(klasse, method.name());
             try {
                 // arguments() needs local variable debug information in the target class; without
                 // it JDI throws AbsentInformationException, which is only printed.
                 System.out.println("BEGIN Args: "+method.arguments());

            } catch (AbsentInformationException ex) {
                ex.printStackTrace();
            }
        
    }

    public void methodExitEvent(MethodExitEvent me) {

        Method method = me.method();

            String klasse = method.declaringType().name();
            System.out.println("Klasse:"+klasse);


            System.out.println("Metode: "+method.name());
            // end takes the same class and method names as begin, so the two events pair up in
            // MonsterLogger.
            MonsterLogger.end(klasse, method.name());

             try {
                 System.out.println("END Args: "+method.arguments());
            } catch (AbsentInformationException ex) {
                ex.printStackTrace();
            }
        
    }

}

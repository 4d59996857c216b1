/*
 * Handles JDI method-entry and method-exit events from a debugged program. Each handler takes the
 * event's method, prints its declaring type and name to standard output, records the pair with
 * MonsterLogger.begin or MonsterLogger.end, and then prints the method's declared arguments.
 */
package mitaza.debuginstrumentation.notifier.impl;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Method;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;

import mitaza.MonsterLogger;
import mitaza.debuginstrumentation.notifier.MethodNotifier;

public class MethodNotifierImpl implements MethodNotifier {

	public void methodEntryEvent(MethodEntryEvent me) {
		Method method = me.method();
		String klasse = method.declaringType().name();
		System.out.println("Klasse:" + klasse);
		System.out.println("Metode: " + method.name());
		// Logging comes before the argument lookup, so a class without debug information is still
		// recorded even when that lookup fails below.
		MonsterLogger.begin(klasse, method.name());
		try {
			// JDI's Method.arguments() lists the declared parameters as LocalVariable objects, not
			// the values passed in. It throws AbsentInformationException when the class carries no
			// local-variable debug information.
			System.out.println("BEGIN Args: " + method.arguments());
		} catch (AbsentInformationException e) {
			// The stack trace is printed and the handler returns normally, so one class without
			// debug data does not stop event handling.
			e.printStackTrace();
		}

	}

	public void methodExitEvent(MethodExitEvent me) {
		Method method = me.method();
		String klasse = method.declaringType().name();
		System.out.println("Klasse:" + klasse);
		System.out.println("Metode: " + method.name());
		// This pairs with MonsterLogger.begin in methodEntryEvent and uses the same class and
		// method names.
		MonsterLogger.end(klasse, method.name());
		try {
			System.out.println("END Args: " + method.arguments());
		} catch (AbsentInformationException e) {
			e.printStackTrace();
		}

	}

}

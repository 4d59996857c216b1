package mitaza.instrumentation.impl.transform;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtBehavior;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.Modifier;
import javassist.NotFoundException;

import mitaza.helpers.SystemProperties;
import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;
import mitaza.instrumentation.exceptions.InstrumentationException;

/**
 * Injects logging into methods: each instrumented method sends a BeginLogMessage through
 * Agent.sender on entry and an EndLogMessage on every exit, a thrown exception included. Category
 * is the class name and message the method name, as the debug instrumentation sends them.
 */
public class Transform {

	/**
	 * All methods must belong to one class. The work starts from that class's original bytes, so
	 * earlier instrumentation is never stacked. A name covers all overloads. Constructors are
	 * logged from after their super() or this() call; abstract and native methods and the static
	 * initializer are left alone. Only method bodies change, so the class stays redefinable.
	 */
	public static byte[] transformMethods(Set<MethodDefinition> methods) throws InstrumentationException {
		ClassDefinition classDefinition = methods.iterator().next().getClassDefinition();
		Set<String> methodNames = new HashSet<String>();
		for (MethodDefinition method : methods) {
			methodNames.add(method.getName());
		}

		try {
			// MitaZa's own classpath provides the JDK and mitaza classes; the instrument path the
			// types the target class uses, which the compiler and the stack map rebuild look up.
			// Missing entries are ignored, as the JVM ignores them on a classpath.
			ClassPool pool = new ClassPool(true);
			for (String entry : SystemProperties.getInstance().getInstrumentPath().split(File.pathSeparator)) {
				if (new File(entry).exists()) {
					pool.appendClassPath(entry);
				}
			}
			CtClass ctClass = pool.makeClass(new ByteArrayInputStream(classDefinition.getBytes()));

			for (CtBehavior behavior : ctClass.getDeclaredBehaviors()) {
				String name = behavior.getMethodInfo().getName();
				int modifiers = behavior.getModifiers();
				if (!methodNames.contains(name) || behavior.getMethodInfo().isStaticInitializer()
						|| Modifier.isAbstract(modifiers) || Modifier.isNative(modifiers)) {
					continue;
				}

				String arguments = "(\"" + ctClass.getName() + "\", \"" + name + "\", null));";
				String begin = "mitaza.agent.Agent.sender.sendLogMessage(new mitaza.loghandler.BeginLogMessage" + arguments;
				if (behavior instanceof CtConstructor) {
					((CtConstructor)behavior).insertBeforeBody(begin);
				}
				else {
					behavior.insertBefore(begin);
				}
				behavior.insertAfter(
					"mitaza.agent.Agent.sender.sendLogMessage(new mitaza.loghandler.EndLogMessage" + arguments, true);
			}

			return ctClass.toBytecode();
		}
		catch (NotFoundException | CannotCompileException | IOException e) {
			throw new InstrumentationException("Problems transforming " + classDefinition.getFullName(), e);
		}
	}
}

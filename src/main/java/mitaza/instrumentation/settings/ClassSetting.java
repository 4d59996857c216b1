package mitaza.instrumentation.settings;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

/**
 * Instrumentation of one class: none of its methods (exclude), or those whose name matches the
 * method pattern (specify). Inherit means no setting of its own and is never stored.
 */
public class ClassSetting extends Setting {
	public enum Instrumentation { inherit, exclude, specify }

	private final ClassDefinition classDefinition;
	private final Instrumentation instrumentation;
	private final String methodName;

	public ClassSetting(final ClassDefinition classDefinition, final Instrumentation instrumentation,
			final String methodName) {
		this.classDefinition = classDefinition;
		this.instrumentation = instrumentation;
		this.methodName = methodName;
	}

	/**
	 * The setting shown for a class that has none stored.
	 */
	public static ClassSetting createDefaultClassSetting(final ClassDefinition classDefinition) {
		return new ClassSetting(classDefinition, Instrumentation.inherit, "");
	}

	public ClassDefinition getClassDefinition() {
		return classDefinition;
	}

	public Instrumentation getInstrumentation() {
		return instrumentation;
	}

	/**
	 * The method pattern, a regular expression; empty means all methods.
	 */
	public String getMethodName() {
		return methodName;
	}

	@Override
	public boolean isInstrumentationEnabled(final MethodDefinition methodDefinition) {
		return instrumentation == Instrumentation.specify
				&& matches(methodName, methodDefinition.getName());
	}

	/**
	 * The label of the instrumented list.
	 */
	@Override
	public String toString() {
		if (instrumentation == Instrumentation.specify) {
			return "Class " + classDefinition.getFullName() + ": methods "
					+ (methodName.length() == 0 ? "all" : methodName);
		}
		return "Class " + classDefinition.getFullName() + ": " + instrumentation;
	}
}

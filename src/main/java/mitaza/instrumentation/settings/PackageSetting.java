package mitaza.instrumentation.settings;

import mitaza.instrumentation.MethodDefinition;

/**
 * Instrumentation of a package and its subpackages, for classes without a setting of their own:
 * nothing (exclude), or the methods whose name matches the method pattern in the classes whose
 * short name matches the class pattern (specify). Inherit means no setting and is never stored.
 */
public class PackageSetting extends Setting {
	public enum Instrumentation { inherit, exclude, specify }

	private final String packageName;
	private final Instrumentation instrumentation;
	private final String className;
	private final String methodName;

	public PackageSetting(final String packageName, final Instrumentation instrumentation,
			final String className, final String methodName) {
		this.packageName = packageName;
		this.instrumentation = instrumentation;
		this.className = className;
		this.methodName = methodName;
	}

	/**
	 * The setting shown for a package that has none stored.
	 */
	public static PackageSetting createDefaultPackageSetting(final String packageName) {
		return new PackageSetting(packageName, Instrumentation.inherit, "", "");
	}

	public String getPackageName() {
		return packageName;
	}

	public Instrumentation getInstrumentation() {
		return instrumentation;
	}

	/**
	 * The class pattern, a regular expression on the short class name; empty means all classes.
	 */
	public String getClassName() {
		return className;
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
				&& matches(className, methodDefinition.getClassDefinition().getShortName())
				&& matches(methodName, methodDefinition.getName());
	}

	/**
	 * The label of the instrumented list.
	 */
	@Override
	public String toString() {
		if (instrumentation == Instrumentation.specify) {
			return "Package " + packageName + ": classes "
					+ (className.length() == 0 ? "all" : className) + ", methods "
					+ (methodName.length() == 0 ? "all" : methodName);
		}
		return "Package " + packageName + ": " + instrumentation;
	}
}

package mitaza.instrumentation.settings;

import java.util.regex.Pattern;

import mitaza.instrumentation.MethodDefinition;

/**
 * An instrumentation choice for a class or a package. Settings keep identity equality: the facade,
 * the list model and the GUI all hold the same stored instances.
 */
public abstract class Setting {
	/**
	 * Whether the given method, whose nearest setting this is, should be instrumented.
	 */
	public abstract boolean isInstrumentationEnabled(MethodDefinition methodDefinition);

	/**
	 * The whole text must match the regular expression, e.g. "heavyMethod.*" matches
	 * "heavyMethod1". An empty pattern puts no restriction and matches every text. An invalid
	 * pattern throws PatternSyntaxException here, when the setting is applied.
	 */
	protected static boolean matches(final String pattern, final String text) {
		return pattern.length() == 0 || Pattern.matches(pattern, text);
	}
}

package mitaza.instrumentation.impl;

import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mitaza.agent.AgentCommand;
import mitaza.instrumentation.ClassDefinition;

/**
 * Carries new bytecode for classes, keyed by full class name, and redefines those classes inside
 * the agent's JVM. Classes that are not loaded there yet are skipped.
 */
public class TransformCommand implements AgentCommand {
	private final Map<String, byte[]> instrumentations;

	public TransformCommand() {
		instrumentations = new HashMap<String, byte[]>();
	}

	/**
	 * A second call for the same class replaces the bytes given before.
	 */
	public void addInstrumentation(ClassDefinition classDefinition, byte[] bytes) {
		instrumentations.put(classDefinition.getFullName(), bytes);
	}

	/**
	 * Redefines all matching loaded classes in one call, so either all of them change or none.
	 * A class loaded by several class loaders is redefined in each.
	 */
	public void execute(Instrumentation inst) throws Exception {
		List<java.lang.instrument.ClassDefinition> definitions = new ArrayList<java.lang.instrument.ClassDefinition>();
		for (Class<?> loadedClass : inst.getAllLoadedClasses()) {
			byte[] bytes = instrumentations.get(loadedClass.getName());
			if (bytes != null) {
				definitions.add(new java.lang.instrument.ClassDefinition(loadedClass, bytes));
			}
		}

		if (!definitions.isEmpty()) {
			inst.redefineClasses(definitions.toArray(new java.lang.instrument.ClassDefinition[definitions.size()]));
		}
	}

	@Override
	public String toString() {
		return "TransformCommand" + instrumentations.keySet();
	}
}

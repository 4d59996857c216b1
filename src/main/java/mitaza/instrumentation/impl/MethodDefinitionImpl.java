package mitaza.instrumentation.impl;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

/**
 * Pairs a method name with its class and adds no equals or hashCode. Two instances are therefore
 * equal only when they are the same object, which is what InstrumentationFacade's contains checks
 * compare by.
 */
public class MethodDefinitionImpl implements MethodDefinition {
	private final String name;
	private final ClassDefinition classDefinition;
	
	public MethodDefinitionImpl(final String name, final ClassDefinition classDefinition) {
		super();
		this.name = name;
		this.classDefinition = classDefinition;
	}

	public String getName() {
		return name;
	}

	public ClassDefinition getClassDefinition() {
		return classDefinition;
	}

	@Override
	public String toString() {
		return getName();
	}
}

/*
 * Names one method and links it back to its owning class.
 */
package mitaza.instrumentation;

public interface MethodDefinition {
	public String getName();
	
	public ClassDefinition getClassDefinition();
}

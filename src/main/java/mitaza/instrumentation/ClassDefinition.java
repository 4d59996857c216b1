/*
 * Describes one class file: its full, short and package names, raw bytecode and methods.
 */
package mitaza.instrumentation;

import java.util.List;

public interface ClassDefinition {
	public String getFullName();

	public String getShortName();

	public String getPackageName();

	public byte[] getBytes();
	
	public List<MethodDefinition> getMethods();

}

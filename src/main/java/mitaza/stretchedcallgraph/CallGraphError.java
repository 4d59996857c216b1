/*
 * A reported structural problem: a short category plus a human-readable description.
 */
package mitaza.stretchedcallgraph;

public interface CallGraphError {

	public String getCategory();
	
	public String getDescription();
	
}

/*
 * Shared view of thread roots and call nodes: name, timing, end state and child creation.
 */
package mitaza.stretchedcallgraph;

import mitaza.graph.GraphElement;

public interface Node {
	
	public Node getParent();
	
	public Node addChild(GraphElement element);
	
	public String getName();
	
	public long getTotalTime();
	
	public long getTimeInMethod();
	
	boolean isEnded();

}

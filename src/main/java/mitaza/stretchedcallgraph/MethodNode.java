/*
 * Call node that can be refreshed from a newer element and exposes its end and nested calls.
 */
package mitaza.stretchedcallgraph;

import java.util.List;

import mitaza.graph.GraphElement;

public interface MethodNode extends Node {
	
	public void updateInformation(GraphElement element);
	
	public List<MethodNode> getChildren();
	
	public long getElementId();
	
	public boolean isThisAndSublevelEnded();
	
	public long getEnd();

}

/*
 * Callbacks through which an analyzer reports tree growth, node updates, structural errors and a
 * full reset.
 */
package mitaza.stretchedcallgraph;

public interface CallGraphChangeListener {
	
	public void threadAdded(ThreadNode thread);
	
	public void methodAdded(MethodNode method);
	
	public void methodUpdated(MethodNode method);
	
	public void errorAdded(CallGraphError error);
	
	public void elementsCleared();

}

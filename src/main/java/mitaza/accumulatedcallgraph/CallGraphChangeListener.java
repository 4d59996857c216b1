/*
 * Callbacks fired when accumulated call graph methods are added, updated or switched, errors
 * appear, or everything is cleared.
 */
package mitaza.accumulatedcallgraph;

public interface CallGraphChangeListener {

    void methodAdded(MethodNode node);

    void methodUpdated(MethodNode node);

    void methodsSwitched(MethodNode first, MethodNode last);

    void errorAdded(CallGraphError error);

    void elementsCleared();
}

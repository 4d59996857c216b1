/*
 * A node in the accumulated call graph that collects stretched call graph nodes as elements and
 * exposes their ids, its parent and children, call count and time totals.
 */
package mitaza.accumulatedcallgraph;

import java.util.List;
import java.util.Set;

public interface MethodNode {
    void addElement(mitaza.stretchedcallgraph.MethodNode node);
    void replaceElement(mitaza.stretchedcallgraph.MethodNode node);
    void addChild(MethodNode child);
    MethodNode getParent();
    List<MethodNode> getChildren();
    Set<Long> getElementIds();
    long getTotalTime();
    long getTimeInMethod();
    long getNumberOfCalls();
    String getName();
    boolean isEnded();
}

/*
 * Root of one thread's call tree, holding its top-level method nodes in insertion order. It has no
 * timing of its own: total time sums the children, and time in method equals that total. Being
 * ended means every child is ended, which is true when there are no children. Equality and hashing
 * use only the thread id.
 */
package mitaza.stretchedcallgraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mitaza.graph.GraphElement;
import mitaza.stretchedcallgraph.impl.MethodNodeImpl;

public class ThreadNode implements Node {
    private final long threadId;
    private final List<MethodNode> children;
    
    public ThreadNode(long threadId) {
        this.threadId = threadId;
        children = new ArrayList<>();
    }

    @Override
    public Node addChild(GraphElement element) {
        MethodNode node = new MethodNodeImpl(this,element);
        children.add(node);
        return node;
    }

    @Override
    public Node getParent() {
        throw new UnsupportedOperationException("getParent() not applicable to ThreadNode");
    }

    @Override
    public List<MethodNode> getChildren() {
        return Collections.unmodifiableList(children);
    }
    
    @Override
    public String toString() {
        // Child strings are appended with no separator, giving for example Thread 7(Method a: 10
        // ()Method b: 5 ()).
        StringBuilder string = new StringBuilder();
        string.append("Thread ");
        string.append(threadId);
        string.append("(");
        for(Node node : children) {
            string.append(node.toString());
        }
        string.append(")");
        return string.toString();
    }

    @Override
    public String getName() {
        return "Thread "+threadId;
    }

    /**
     * The shown MethodNodeImpl throws IllegalStateException from getTotalTime while that child is
     * open. Example: closed children lasting 30 and 50 give 80.
     */
    @Override
    public long getTotalTime() {
        long totalTime = 0;
        for(Node node : children) {
            totalTime += node.getTotalTime();
        }
        return totalTime;
    }

    @Override
    public long getTimeInMethod() {
        return getTotalTime();
    }

    @Override
    public long getThreadId() {
        return threadId;
    }

    @Override
    public boolean isEnded() {
        return areChildrenEnded();
    }

    @Override
    public boolean areChildrenEnded() {
        for(Node node : children) {
            if(!node.isEnded()) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        //The thread id is truncated to its lower 32 bits
        return (int) getThreadId();
    }
    
    @Override
    public boolean equals(Object other) {
        // Consistent with hashCode, since equal ids give equal truncated hashes.
        if(!(other instanceof ThreadNode)) {
            return false;
        }
        else if(((ThreadNode)other).getThreadId() == getThreadId()) {
            return true;
        }
        else {
            return false;
        }
    }
}

/*
 * EasyMock argument matcher that accepts an argument only when it is a MethodNode whose element
 * ids equal the set of ids given to the constructor.
 */
package mitaza.test.accumulatedcallgraph;

import java.util.HashSet;
import java.util.Set;

import org.easymock.IArgumentMatcher;

import mitaza.accumulatedcallgraph.MethodNode;

public class MethodNodeEquals implements IArgumentMatcher {
	private final Set<Long> expectedIds= new HashSet<Long>();
	
	/**
	 * The expected ids are stored as a set, so order and repeats don't matter: MethodNodeEquals(3,
	 * 1, 3) expects {1, 3}.
	 */
	public MethodNodeEquals(long... ids) {
		for(long id:ids) {
			this.expectedIds.add(id);
		}
	}
	
	public boolean matches(Object actual) {
		if(!(actual instanceof MethodNode))
			return false;
		MethodNode methodNode= (MethodNode) actual;
		return methodNode.getElementIds().equals(expectedIds);
	}

	public void appendTo(StringBuffer buffer) {
		buffer.append("MethodNodeEquals(");
		buffer.append(expectedIds);
		buffer.append(")");
	}
}

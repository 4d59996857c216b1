/*
 * Immutable error record with a category and a description, either given directly or copied from a
 * stretched call graph error; equality and hashing use both fields.
 */
package mitaza.accumulatedcallgraph.impl;

import mitaza.accumulatedcallgraph.CallGraphError;

public class CallGraphErrorImpl implements CallGraphError {

	private final String category;

	private final String description;

	public CallGraphErrorImpl(String category, String description) {
		this.category = category;
		this.description = description;
	}

	public CallGraphErrorImpl(mitaza.stretchedcallgraph.CallGraphError error) {
		this.category = error.getCategory();
		this.description = error.getDescription();
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public int hashCode() {
		// Combines both hashes with XOR, consistent with equals; a null field throws
		// NullPointerException here.
		return getCategory().hashCode() ^ getDescription().hashCode();
	}

	public boolean equals(Object other) {
		// Also rejects null, because instanceof is false for it.
		if(!(other instanceof CallGraphErrorImpl)) {
			return false;
		}

		CallGraphErrorImpl otherError = (CallGraphErrorImpl) other;
		if(otherError.getCategory().equals(getCategory()) && otherError.getDescription().equals(getDescription())) {
			return true;
		}

		return false;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "TreeModelError["+category+"]: "+description;
	}

}

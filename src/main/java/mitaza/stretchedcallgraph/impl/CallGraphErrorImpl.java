/*
 * Immutable pair of an error category and description, compared and hashed by both strings and
 * printed as "Error[category]: description". Neither value is checked in the constructor, yet
 * hashCode and equals dereference both, so they are expected to be non-null.
 */
package mitaza.stretchedcallgraph.impl;

import mitaza.stretchedcallgraph.CallGraphError;

public class CallGraphErrorImpl implements CallGraphError {
	private final String category;
	private final String description;

	public CallGraphErrorImpl(final String category, final String description) {
		super();
		this.category = category;
		this.description = description;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int hashCode() {
		// XOR keeps this consistent with equals, since equal pairs give equal hashes; swapping
		// category and description yields the same hash.
		return getCategory().hashCode() ^ getDescription().hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof CallGraphErrorImpl))
			return false;

		final CallGraphErrorImpl otherError = (CallGraphErrorImpl) other;
		return otherError.getCategory().equals(getCategory()) && otherError.getDescription().equals(getDescription());
	}

	@Override
	public String toString() {
		return "Error[" + category + "]: " + description;
	}

}

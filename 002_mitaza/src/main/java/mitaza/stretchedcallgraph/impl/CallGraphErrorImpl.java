/*
 * Immutable pairing of an error category with a description, created by Analyzer for each
 * inconsistency it finds and handed to listeners; two errors are equal when both strings match.
 */
package mitaza.stretchedcallgraph.impl;

import mitaza.stretchedcallgraph.CallGraphError;

public class CallGraphErrorImpl implements CallGraphError {

    private final String category;
    private final String description;

    public CallGraphErrorImpl(String category, String description) {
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
        // XOR makes a swapped category and description collide in hash, but equals still tells
        // them apart because it compares each field to its counterpart.
        return getCategory().hashCode() ^ getDescription().hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if(!(other instanceof CallGraphErrorImpl)) {
            return false;
        }
        else {
            CallGraphErrorImpl otherError = (CallGraphErrorImpl) other;
            if(otherError.getCategory().equals(getCategory()) && otherError.getDescription().equals(getDescription())) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    
    /**
     * @return Error[category]: Description 
     */
    @Override
    public String toString() {
        return "Error["+category+"]: "+description;
    }
    
}

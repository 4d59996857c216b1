package mitaza.graph;

/**
 * <code>GraphModelFocusListener</code> listen to elements in focus changing.
 * The <code>GraphElement</code>s in themselves are monitored by a
 * <code>GraphModelChangeListener</code>.
 */
public interface GraphModelFocusListener {
    
    /**
     * Carries no data. Read the new ids from getElementsInFocus().
     */
    public void elementsInFocusChanged();

}

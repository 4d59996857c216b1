package mitaza.graph;

/**
 * A listener interface for changes inside the model.
 */
public interface GraphModelChangeListener {
    
    void elementAdded(GraphElement element);
    /**
     * Called after the old element has been removed and the new one added.
     */
    void elementReplaced(GraphElement oldElement, GraphElement newElement);
    void elementsCleared();
}

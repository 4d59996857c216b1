/*
 * Keeps a collection of graph elements ordered by their getId values, plus a separate set of Long
 * focus values, and pushes every change to registered listeners. Element changes (clear,
 * putElement, replaceElement) go to change listeners and focus changes go to focus listeners, and
 * the two listener sets are independent. Every public method is synchronized on the model, so
 * callbacks run on the mutating thread while the model's lock is held. Readers get unmodifiable
 * views rather than copies.
 */
package mitaza.graph;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A GraphModel maintains <code>GraphElements</code> and publishes changes to
 * these elements to registered <code>GraphModelChangeListener</code>.
 */
public class GraphModel {

    /**
     * Holds no state, so one instance is shared by all models.
     */
    private final static Comparator<GraphElement> comparator = new GraphElementComparator();
    
    // Model data
    //---------------------------------------------------------------------------------------------
    private final SortedSet<GraphElement> elements;
    /**
     * Focus is held as Long values, not element references, and neither clear nor replaceElement
     * changes it.
     */
    private final Set<Long> elementsInFocus;
    
    // Listeners
    //---------------------------------------------------------------------------------------------
    private final Set<GraphModelFocusListener> focusListeners;
    private final Set<GraphModelChangeListener> changeListeners;

    
    
    //===============================================================================================
    public GraphModel() {
        // The comparator decides both order and identity: two elements with the same id count as
        // one entry, whatever their equals says.
        elements = new TreeSet<GraphElement>(comparator);
        elementsInFocus = new HashSet<Long>();
        
        focusListeners = new HashSet<GraphModelFocusListener>();
        changeListeners = new HashSet<GraphModelChangeListener>();
    }
    
    
    //===============================================================================================
    public synchronized void clear() {
        elements.clear();
        
        for(GraphModelChangeListener listener : changeListeners) { listener.elementsCleared(); }
    }
    
    
    //===============================================================================================
    public synchronized void putElement(GraphElement element) {
        // TreeSet.add keeps an existing entry with an equal id, so putting a second element with
        // id 7 leaves the first one stored, yet listeners still receive elementAdded for the
        // second.
        elements.add(element);
        
        for(GraphModelChangeListener listener : changeListeners) { listener.elementAdded(element); }
    }
    
    //===============================================================================================
    public synchronized void replaceElement(GraphElement oldElement, GraphElement newElement) {
        // Removal finds the entry by id, so oldElement only needs the stored element's id. If no
        // entry has that id, nothing is removed, and newElement is still added and announced.
        elements.remove(oldElement);
        elements.add(newElement);
        
        for(GraphModelChangeListener listener : changeListeners) { listener.elementReplaced(oldElement, newElement); }
    }
    
    //===============================================================================================
    public synchronized Set<GraphElement> getElements() {
        // A read-only view backed by the sorted set: it reflects later puts and clears and
        // iterates in ascending id order.
        return Collections.unmodifiableSet(elements);
    }
    
    //===============================================================================================
    public synchronized void addFocusListener(GraphModelFocusListener focusListener) {
        focusListeners.add(focusListener);
    }
    
    //===============================================================================================
    public synchronized void removeFocusListener(GraphModelFocusListener focusListener) {
        focusListeners.remove(focusListener);
    }
    
    //===============================================================================================
    public synchronized void addChangeListener(GraphModelChangeListener listener) {
        changeListeners.add(listener);
    }
    
    //===============================================================================================
    public synchronized void removeChangeListener(GraphModelChangeListener listener) {
        changeListeners.remove(listener);
    }
    
    //===============================================================================================
    public synchronized void setElementsInFocus(Set<Long> elementsInFocus) {
        // The caller's values are copied in, so later edits to the caller's set do not change
        // focus. Clearing first makes this a replacement rather than a merge.
        this.elementsInFocus.clear();
        this.elementsInFocus.addAll(elementsInFocus);
        
        for(GraphModelFocusListener listener : focusListeners) { listener.elementsInFocusChanged(); }
    }
    
    //===============================================================================================
    public synchronized Set<Long> getElementsInFocus() {
        return Collections.unmodifiableSet(elementsInFocus);
    }
    
    
    
    //===============================================================================================
    private static class GraphElementComparator implements Comparator<GraphElement>  {
        
        @Override
        public int compare(GraphElement e1, GraphElement e2) {
            // Only the sign of the difference is used: ids 5 and 9 give -4, so compare returns -1
            // and id 5 sorts first.
            long l = e1.getId() - e2.getId();
            
            if(l > 0) { return 1; }
            if(l < 0) { return -1; }
            return 0;
        }
    }
}

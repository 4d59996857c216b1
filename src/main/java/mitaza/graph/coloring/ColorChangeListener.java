package mitaza.graph.coloring;

/**
 * Listener interface for {@link Colorer}s.
 */
public interface ColorChangeListener {
    /**
     * Fired on every setter call and rule change, even when no value differs.
     */
    void coloringChanged();
}

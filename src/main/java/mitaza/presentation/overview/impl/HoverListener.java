package mitaza.presentation.overview.impl;

import mitaza.graph.GraphElement;

/**
 * Told by {@link GraphArea} where the mouse is on the time line.
 */
public interface HoverListener {

    /**
     * @param position the time under the mouse on the graph's time axis, not relative to its start
     * @param element the element under the mouse, or null
     */
    void mouseHovered(long position, GraphElement element);
}

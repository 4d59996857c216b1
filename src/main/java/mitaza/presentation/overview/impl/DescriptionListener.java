package mitaza.presentation.overview.impl;

import mitaza.graph.GraphElement;

/**
 * Told by {@link GraphArea} which element was clicked.
 */
public interface DescriptionListener {

    void showDescription(GraphElement element);
}

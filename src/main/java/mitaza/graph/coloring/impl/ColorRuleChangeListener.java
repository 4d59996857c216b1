/*
 * Declares one no-argument callback, colorRuleChanged, for listeners of color rule changes.
 */
package mitaza.graph.coloring.impl;

public interface ColorRuleChangeListener {
	void colorRuleChanged();
}

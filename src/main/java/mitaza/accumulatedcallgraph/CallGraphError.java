/*
 * An accumulated call graph error, read as a category and a description.
 */
package mitaza.accumulatedcallgraph;

public interface CallGraphError {
    String getCategory();
    String getDescription();
}

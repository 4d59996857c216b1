package mitaza.graph;

/**
 * A GraphElement represents a single bar in the Graph.
 */
public interface GraphElement {

    String getCategory();
    String getMessage();
    String getBeginArguments();
    String getEndArguments();
    String getStackTrace();
    
    boolean isEnded();
    
    long getBeginning();
    long getEnd();
    long getThreadId();
    /**
     * The model orders and identifies elements by this id alone.
     */
    long getId();
    
}

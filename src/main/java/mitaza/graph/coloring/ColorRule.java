/*
 * Decides whether a graph element falls under a rule by testing three regular expressions against
 * the element's category, message and stack trace, and holds the bar and border colors to use when
 * it does. The patterns are stored as source strings and compiled lazily on the first match after
 * each change. Every setter drops any stale compiled pattern and then tells the registered
 * ColorRuleChangeListeners, which is how a containing Colorer learns of edits. copy gives an
 * independent rule with the same settings and no listeners.
 */
package mitaza.graph.coloring;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import mitaza.graph.GraphElement;
import mitaza.graph.coloring.impl.ColorRuleChangeListener;

/**
 * Defines a color rule.
 * 
 */
public class ColorRule {

    // State members
    //---------------------------------------------------------------------------------------------
    private Color barColor;
    private Color borderColor;
    private String name;
    
    // Match patterns
    //---------------------------------------------------------------------------------------------
    private String category;
    private String message;
    private String stackTrace;
    
    /**
     * Cached compilations of the three strings; null means not yet compiled, or invalidated by a
     * setter.
     */
    private Pattern categoryPattern;
    private Pattern messagePattern;
    private Pattern stackTracePattern;
    
    // Listeners
    //---------------------------------------------------------------------------------------------
    private final Set<ColorRuleChangeListener> listeners;
    
    
    
    //===============================================================================================
    public ColorRule(String name) {
        // A new rule starts with a red bar and a black border.
        barColor = Color.RED;
        borderColor = Color.BLACK;
        this.name = name;
        
        category = "";
        message = "";
        stackTrace = "";
        
        listeners = new HashSet<ColorRuleChangeListener>();
    }

    
    //===============================================================================================
    /**
     * Creates a copy of this rule. The copy will have no listeners.
     */
    public ColorRule copy() {
        // Compiled patterns are not carried over, so the copy compiles its own on its first match.
        // Sharing the Color and String values is harmless because both types are immutable.
        ColorRule newRule = new ColorRule(name);
        
        newRule.barColor = barColor;
        newRule.borderColor = borderColor;
        
        newRule.category = category;
        newRule.message = message;
        newRule.stackTrace = stackTrace;
        
        return newRule;
    }
    
    
    //===============================================================================================
    /**
     * Is this rule applicable for the given <code>element</code>?
     * 
     * @param element The graph element to test.
     * @return <code>true</code> iff the element matches all patterns of this rule.
     */
    public boolean matches(GraphElement element) {
        // Checks run in the order category, message, stack trace and stop at the first miss. An
        // element whose category is "io", tested against category pattern "net", returns false
        // before the message pattern is even compiled. find() accepts a match anywhere in the
        // text, so "net" also matches category "network".
        if(! getCategoryPattern().matcher(element.getCategory()).find()) {
            return false;
        }
        
        if(! getMessagePattern().matcher(element.getMessage()).find()) {
            return false;
        }
        
        if(! getStackTracePattern().matcher(element.getStackTrace()).find()) {
            return false;
        }
        
        return true;
    }
    
    
    //===============================================================================================
    // Java Beans / Getters / Setters
    //
    public Color getBarColor() {
        return barColor;
    }
    
    public void setBarColor(Color barColor) {
        // Rejecting null here means getBarColor never returns null.
        if(barColor == null) { throw new IllegalArgumentException("Cannot set bar color to null"); }
        
        this.barColor = barColor;
        
        notifyListeners();
    }
    
    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        if(borderColor == null) { throw new IllegalArgumentException("Cannot set border color to null"); }
        
        this.borderColor = borderColor;
        
        notifyListeners();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Unlike the color setters, this one does no check; the name is used only by toString and
        // copy.
        this.name = name;
        
        notifyListeners();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
        // Clearing the cache forces recompilation from the new string on the next matches call. An
        // invalid expression therefore surfaces as a PatternSyntaxException there, not here.
        categoryPattern = null;
        
        notifyListeners();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        messagePattern = null;
        
        notifyListeners();
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
        stackTracePattern = null;
        
        notifyListeners();
    }


    //===============================================================================================
    // Listeners
    //
    public void addColorRuleChangeListener(ColorRuleChangeListener listener) {
        listeners.add(listener);
    }
    
    public void removeColorRuleChangeListener(ColorRuleChangeListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Every setter calls this, even when the value has not changed, and listeners run
     * synchronously on the caller's thread.
     */
    private void notifyListeners() {
        for(ColorRuleChangeListener listener : listeners) {
            listener.colorRuleChanged();
        }
    }
    
    
    //===============================================================================================
    public String toString() {
        return "ColorRule[" + name + "," + barColor + "," + borderColor + "]"; 
    }
    
    
    //===============================================================================================
    private Pattern getCategoryPattern() {
        if(categoryPattern == null) {
            // Compiles at most once per setCategory, so repeated matches calls reuse the same
            // Pattern.
            categoryPattern = Pattern.compile(category);
        }
        
        return categoryPattern;
    }
    
    
    
    //===============================================================================================
    private Pattern getMessagePattern() {
        if(messagePattern == null) {
            messagePattern = Pattern.compile(message);
        }
        
        return messagePattern;
    }
    
    
    
    //===============================================================================================
    private Pattern getStackTracePattern() {
        if(stackTracePattern == null) {
            stackTracePattern = Pattern.compile(stackTrace);
        }
        
        return stackTracePattern;
    }
}

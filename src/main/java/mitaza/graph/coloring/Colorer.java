/*
 * Picks bar and border colors for graph elements from an ordered list of ColorRules, falling back
 * to default colors when no rule matches, and also stores background and highlight colors for
 * callers. The first rule in list order whose patterns match an element decides both colors, so
 * rule order matters and moveUp and moveDown change the results. Each held rule carries the shared
 * ruleChangeListener, so edits to a rule reach this Colorer's ColorChangeListeners as
 * coloringChanged, just like changes to the colors or the list. copy and replaceWith copy each
 * rule, so two Colorers never share rule objects.
 */
package mitaza.graph.coloring;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mitaza.graph.GraphElement;
import mitaza.graph.coloring.impl.ColorRuleChangeListener;

/**
 * A colorer provides logic for coloring {@link GraphElement}s.
 * 
 */
public class Colorer {

    // State
    //---------------------------------------------------------------------------------------------
    private Color backgroundColor;
    private Color defaultBarColor;
    private Color defaultBorderColor;
    private Color highlightBarColor;
    private Color highlightBorderColor;
    private List<ColorRule> colorRules;
    
    // Listeners
    //---------------------------------------------------------------------------------------------
    private final Set<ColorChangeListener> listeners;
    /**
     * The same instance is attached to every held rule, which is what lets
     * removeColorRuleChangeListener find it again when a rule is dropped.
     */
    private final ColorRuleChangeListener ruleChangeListener = new ColorRuleChangeListener() {
        @Override
        public void colorRuleChanged() {
            Colorer.this.notifyListeners();
        }
    };
    
    
    
    //===============================================================================================
    public Colorer() {
        // Must exist before the setters below run, because each setter calls notifyListeners,
        // which iterates this set.
        listeners = new HashSet<ColorChangeListener>();
        
        setBackgroundColor(Color.WHITE);
        setDefaultBarColor(Color.RED);
        setDefaultBorderColor(Color.BLACK);
        setHighlightBarColor(Color.BLACK);
        setHighlightBorderColor(Color.RED);
        
        // Can be created after the setters because none of them touch the list.
        colorRules = new ArrayList<ColorRule>();
    }

    
    //===============================================================================================
    private Colorer(
            Color backgroundColor,
            Color defaultBarColor,
            Color defaultBorderColor,
            Color highlightBarColor,
            Color highlightBorderColor,
            List<ColorRule> colorRules)
    {
        listeners = new HashSet<ColorChangeListener>();
        
        setBackgroundColor(backgroundColor);
        setDefaultBarColor(defaultBarColor);
        setDefaultBorderColor(defaultBorderColor);
        setHighlightBarColor(highlightBarColor);
        setHighlightBorderColor(highlightBorderColor);
        
        // The list must exist before appendColorRule adds to it. Each rule is copied and wired to
        // this Colorer's listener; the notification each append fires reaches nobody, since
        // listeners is still empty.
        this.colorRules = new ArrayList<ColorRule>(colorRules.size());
        for(ColorRule rule : colorRules) {
            appendColorRule(rule.copy());
        }
    }
    
    
    //===============================================================================================
    public Colorer copy() {
        // The copy gets copied rules but no listeners, so edits to it are not seen by this
        // Colorer's listeners.
        return new Colorer(
                getBackgroundColor(),
                getDefaultBarColor(),
                getDefaultBorderColor(),
                getHighlightBarColor(),
                getHighlightBorderColor(),
                colorRules);
    }
    
    
    //===============================================================================================
    /**
     * Throws away the current state and replaces it with the one of the given
     * <code>Colorer</code>.
     * 
     * @param other The new state.
     */
    public void replaceWith(Colorer other) {
        // Fields are assigned directly instead of through the setters, so the whole swap raises
        // one notification at the end rather than one per color.
        backgroundColor = other.getBackgroundColor();
        defaultBarColor = other.getDefaultBarColor();
        defaultBorderColor = other.getDefaultBorderColor();
        highlightBarColor = other.getHighlightBarColor();
        highlightBorderColor = other.getHighlightBorderColor();
        
        // The discarded rules are detached, so later edits to them no longer reach this colorer.
        for(ColorRule rule : colorRules) {
            rule.removeColorRuleChangeListener(ruleChangeListener);
        }
        colorRules.clear();
        for(ColorRule rule : other.colorRules) {
            // Rules are copied, so later edits to the other Colorer's rules do not affect this
            // one; the NoNotifications variant avoids one event per rule.
            appendColorRuleNoNotifications(rule.copy());
        }
        
        notifyListeners();
    }
    
    
    //===============================================================================================
    public Color chooseBarColor(GraphElement element) {
        // First match wins. With rule A (category "db", bar red) before rule B (category "d", bar
        // blue), an element with category "db" matches both and gets red; after moveDown(A) it
        // gets blue.
        for(ColorRule rule : colorRules) {
            if(rule.matches(element)) { return rule.getBarColor(); }
        }
        
        return getDefaultBarColor();
    }
    
    //===============================================================================================
    public Color chooseBorderColor(GraphElement element) {
        // Runs the same scan as chooseBarColor, so while the rules are unchanged both methods
        // settle on the same rule.
        for(ColorRule rule : colorRules) {
            if(rule.matches(element)) { return rule.getBorderColor(); }
        }
        
        return getDefaultBorderColor();
    }
    
    
    //===============================================================================================
    public void addChangeListener(ColorChangeListener listener) {
        listeners.add(listener);
    }
    
    //===============================================================================================
    public void removeChangeListener(ColorChangeListener listener) {
        listeners.remove(listener);
    }
    
    
    //===============================================================================================
    // Java Beans
    //
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        notifyListeners();
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setDefaultBarColor(Color defaultBarColor) {
        this.defaultBarColor = defaultBarColor;
        notifyListeners();
    }

    public Color getDefaultBarColor() {
        return defaultBarColor;
    }

    public void setDefaultBorderColor(Color defaultBorderColor) {
        this.defaultBorderColor = defaultBorderColor;
        notifyListeners();
    }

    public Color getDefaultBorderColor() {
        return defaultBorderColor;
    }
    
    public void setHighlightBarColor(Color highlightBarColor) {
        this.highlightBarColor = highlightBarColor;
        notifyListeners();
    }

    public Color getHighlightBarColor() {
        return highlightBarColor;
    }

    public void setHighlightBorderColor(Color highlightBorderColor) {
        this.highlightBorderColor = highlightBorderColor;
        notifyListeners();
    }

    public Color getHighlightBorderColor() {
        return highlightBorderColor;
    }
    
    public List<ColorRule> getColorRules() {
        // The view blocks changes to the list, but the rules it returns are the live objects, and
        // editing one still notifies through ruleChangeListener.
        return Collections.unmodifiableList(colorRules);
    }
    
    public void appendColorRule(ColorRule colorRule) {
        appendColorRuleNoNotifications(colorRule);
        notifyListeners();
    }
    
    public void removeColorRule(ColorRule colorRule) {
        if(colorRule == null) { return; }
        
        // Detaching first stops the removed rule from firing this Colorer's events later.
        // ColorRule does not override equals, so the list removes by identity. Listeners are
        // notified even if the rule was not present.
        colorRule.removeColorRuleChangeListener(ruleChangeListener);        
        colorRules.remove(colorRule);
        
        notifyListeners();
    }
    
    public boolean contains(ColorRule colorRule) {
        return colorRules.contains(colorRule);
    }
    
    public void moveUp(ColorRule colorRule) {
        if(colorRule == null) { return; }
        
        int position = colorRules.indexOf(colorRule);
        
        // A null rule is silently ignored, but a rule that is not in the list raises an error.
        if(position == -1) { throw new IllegalArgumentException(colorRule + " not contained in Colorer"); }
        
        // Swaps with the predecessor: moveUp(C) turns [A, B, C] into [A, C, B]. At index 0 nothing
        // changes and no event is sent.
        if(position > 0) {
            ColorRule previousRule = colorRules.get(position - 1);
            
            colorRules.set(position - 1, colorRule);
            colorRules.set(position, previousRule);
            
            notifyListeners();
        }
    }
    
    public void moveDown(ColorRule colorRule) {
        if(colorRule == null) { return; }
        
        int position = colorRules.indexOf(colorRule);
        
        if(position == -1) { throw new IllegalArgumentException(colorRule + " not contained in Colorer"); }
        
        // At the last index the rule stays put and no event fires; otherwise it trades places with
        // its successor.
        if(position < colorRules.size() - 1) {
            ColorRule nextRule = colorRules.get(position + 1);
            
            colorRules.set(position + 1, colorRule);
            colorRules.set(position, nextRule);
            
            notifyListeners();
        }
    }
    
    //===============================================================================================
    // Convenience methods
    //
    public int getNumberOfRules() {
        return colorRules.size();
    }
    
    public ColorRule getColorRule(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getNumberOfRules() - 1.
        return colorRules.get(index);
    }
    
    
    //===============================================================================================
    private void notifyListeners() {
        for(ColorChangeListener listener : listeners) {
            listener.coloringChanged();
        }
    }
    
    
    //===============================================================================================
    private void appendColorRuleNoNotifications(ColorRule colorRule) {
        // Wiring the listener is what makes later edits to the rule raise coloringChanged here.
        colorRule.addColorRuleChangeListener(ruleChangeListener);
        colorRules.add(colorRule);
    }
}

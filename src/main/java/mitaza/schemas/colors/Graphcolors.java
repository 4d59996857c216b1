package mitaza.schemas.colors;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB read and write the fields directly, so the getters and setters are not
 * used in marshalling. propOrder fixes the output order and must name every mapped field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GraphColorsType", propOrder = {
    "background",
    "defaultBar",
    "defaultBorder",
    "highlightBar",
    "highlightBorder",
    "rules"
})
@XmlRootElement(name = "graphcolors")
public class Graphcolors {

    // required only marks the element in the schema. Unmarshalling without schema validation still
    // accepts a document that omits it, so these fields can be null.
    @XmlElement(required = true)
    protected String background;
    @XmlElement(name = "default-bar", required = true)
    protected String defaultBar;
    @XmlElement(name = "default-border", required = true)
    protected String defaultBorder;
    @XmlElement(name = "highlight-bar", required = true)
    protected String highlightBar;
    @XmlElement(name = "highlight-border", required = true)
    protected String highlightBorder;
    // Rules are repeated "rule" elements with no wrapper. The field stays null until getRules is
    // called or a rule is read.
    @XmlElement(name = "rule")
    protected List<RuleType> rules;

    /**
     * Gets the value of the background property.
     * 
     */
    public String getBackground() {
        return background;
    }

    /**
     * Sets the value of the background property.
     * 
     */
    public void setBackground(String value) {
        this.background = value;
    }

    /**
     * Gets the value of the defaultBar property.
     * 
     */
    public String getDefaultBar() {
        return defaultBar;
    }

    /**
     * Sets the value of the defaultBar property.
     * 
     */
    public void setDefaultBar(String value) {
        this.defaultBar = value;
    }

    /**
     * Gets the value of the defaultBorder property.
     * 
     */
    public String getDefaultBorder() {
        return defaultBorder;
    }

    /**
     * Sets the value of the defaultBorder property.
     * 
     */
    public void setDefaultBorder(String value) {
        this.defaultBorder = value;
    }

    /**
     * Gets the value of the highlightBar property.
     * 
     */
    public String getHighlightBar() {
        return highlightBar;
    }

    /**
     * Sets the value of the highlightBar property.
     * 
     */
    public void setHighlightBar(String value) {
        this.highlightBar = value;
    }

    /**
     * Gets the value of the highlightBorder property.
     * 
     */
    public String getHighlightBorder() {
        return highlightBorder;
    }

    /**
     * Sets the value of the highlightBorder property.
     * 
     */
    public void setHighlightBorder(String value) {
        this.highlightBorder = value;
    }

    /**
     * Gets the value of the rules property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rules property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRules().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RuleType }
     * 
     * 
     */
    public List<RuleType> getRules() {
        // Created on first access, so an absent list reads as empty, never null. Callers add to
        // this returned list because there is no setter.
        if (rules == null) {
            rules = new ArrayList<RuleType>();
        }
        return this.rules;
    }

}

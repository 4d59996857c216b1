package mitaza.schemas.graph;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for GraphElementsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GraphElementsType", propOrder = {
    "graphelements"
})
@XmlRootElement(name = "graphelements")
public class Graphelements {

    // Each entry is a repeated "graphelement" child with no wrapper element. An empty or null list
    // writes no children.
    @XmlElement(name = "graphelement")
    protected List<GraphElementType> graphelements;

    /**
     * Gets the value of the graphelements property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the graphelements property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGraphelements().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GraphElementType }
     * 
     * 
     */
    public List<GraphElementType> getGraphelements() {
        // Created on first access so callers never see null. This live list is the only way to add
        // entries, since there is no setter.
        if (graphelements == null) {
            graphelements = new ArrayList<GraphElementType>();
        }
        return this.graphelements;
    }

}

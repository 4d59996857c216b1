package mitaza.schemas.logmessage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for LogMessagesType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogMessagesType", propOrder = {
    "logmessages"
})
@XmlRootElement(name = "logmessages")
public class Logmessages {

    // Each entry is a repeated "logmessage" child with no wrapper element. An empty or null list
    // writes no children.
    @XmlElement(name = "logmessage")
    protected List<LogMessageType> logmessages;

    /**
     * Gets the value of the logmessages property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the logmessages property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLogmessages().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LogMessageType }
     * 
     * 
     */
    public List<LogMessageType> getLogmessages() {
        // Created on first access so callers never see null. Entries are added through this live
        // list because there is no setter.
        if (logmessages == null) {
            logmessages = new ArrayList<LogMessageType>();
        }
        return this.logmessages;
    }

}

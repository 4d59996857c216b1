package mitaza.schemas.graph;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for GraphElementType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GraphElementType", propOrder = {
    "category",
    "message",
    "beginArguments",
    "endArguments",
    "stackTrace"
})
public class GraphElementType {

    // category and message are required and always come first on output, in the order fixed by
    // propOrder.
    @XmlElement(required = true)
    protected String category;
    @XmlElement(required = true)
    protected String message;
    // These three are optional elements. When one is absent the field stays null, and a null value
    // is left out on output.
    protected String beginArguments;
    protected String endArguments;
    protected String stackTrace;
    // endTime is the only optional attribute. A null value writes no attribute. startTime and
    // thread are required.
    @XmlAttribute
    protected BigInteger endTime;
    // BigInteger holds integers of any size. Narrowing with longValue() keeps only the low 64
    // bits, so an oversized value wraps without any error.
    @XmlAttribute(required = true)
    protected BigInteger startTime;
    // The thread identifier is also a BigInteger, so the same care applies when narrowing it to a
    // long id.
    @XmlAttribute(required = true)
    protected BigInteger thread;

    /**
     * Gets the value of the category property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the value of the category property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCategory(String value) {
        this.category = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the beginArguments property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBeginArguments() {
        return beginArguments;
    }

    /**
     * Sets the value of the beginArguments property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBeginArguments(String value) {
        this.beginArguments = value;
    }

    /**
     * Gets the value of the endArguments property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndArguments() {
        return endArguments;
    }

    /**
     * Sets the value of the endArguments property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndArguments(String value) {
        this.endArguments = value;
    }

    /**
     * Gets the value of the stackTrace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Sets the value of the stackTrace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStackTrace(String value) {
        this.stackTrace = value;
    }

    /**
     * Gets the value of the endTime property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getEndTime() {
        return endTime;
    }

    /**
     * Sets the value of the endTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setEndTime(BigInteger value) {
        // No ordering check against startTime is made here. Any value, including one before the
        // start, is stored as given.
        this.endTime = value;
    }

    /**
     * Gets the value of the startTime property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setStartTime(BigInteger value) {
        this.startTime = value;
    }

    /**
     * Gets the value of the thread property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getThread() {
        return thread;
    }

    /**
     * Sets the value of the thread property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setThread(BigInteger value) {
        this.thread = value;
    }

}

package mitaza.schemas.logmessage;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface
 * and Java element interface generated in the mitaza.schemas.logmessage package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing
 * the binding of schema type definitions, element declarations and model
 * groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: mitaza.schemas.logmessage
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LogMessageType }
     * 
     */
    public LogMessageType createLogMessageType() {
        // Each call returns a distinct new object. JAXB finds this factory through the
        // @XmlRegistry annotation.
        return new LogMessageType();
    }

    /**
     * Create an instance of {@link Logmessages }
     * 
     */
    public Logmessages createLogmessages() {
        // The root element class. Its message list is created lazily on first access, not here.
        return new Logmessages();
    }

}

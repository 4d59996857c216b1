package mitaza.schemas.colors;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface
 * and Java element interface generated in the mitaza.schemas.colors package.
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: mitaza.schemas.colors
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link RuleType }
     * 
     */
    public RuleType createRuleType() {
        // Each call returns a new object with every field null. JAXB finds this registry through
        // the @XmlRegistry annotation.
        return new RuleType();
    }

    /**
     * Create an instance of {@link Graphcolors }
     * 
     */
    public Graphcolors createGraphcolors() {
        // The root element class. Its rules list is not created here but on first access.
        return new Graphcolors();
    }

}

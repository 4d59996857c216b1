/*
 * Parses a StAX stream of log records, a logmessages root holding logmessage elements, returning
 * one record per getNextMessage call. The first call also consumes the root start tag. Each call
 * leaves the reader on the record's closing tag, so the next call's nextTag lands on the next
 * record, or on the root's end tag, which yields null. For each record the type and threadId
 * attributes are read first, then the time, category, message, arguments and stackTrace children
 * in that fixed order; the last two are optional.
 */
package mitaza.loghandler.deserializers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import mitaza.helpers.SystemProperties;
import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.Deserializer;
import mitaza.loghandler.DeserializerException;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;

public class XMLDeserializer implements Deserializer
{
    /**
     * Stays set until the first getNextMessage call has checked and passed the root element.
     */
    private boolean firstMessage = true;
    private final Reader reader;
    private final XMLStreamReader xmlReader;
    private final DatatypeFactory datatypeFactory;

    public XMLDeserializer(InputStream is) throws DeserializerException
    {
        try
        {
            reader = new InputStreamReader(is, SystemProperties.getInstance().getLogMessageCharacterSet());

            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Input comes from the network, so DTDs and external entities are not processed
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            xmlReader = factory.createXMLStreamReader(reader);

            // This is for converting timestamps
            datatypeFactory = DatatypeFactory.newInstance();
        }
        catch (XMLStreamException e)
        {
            throw new DeserializerException("Could not initialize XMLDeserializer", e);
        }
        catch (DatatypeConfigurationException e)
        {
            throw new DeserializerException("Could not initialize XMLDeserializer", e);
        }
        catch (IOException e)
        {
            throw new DeserializerException("Could not initialize XMLDeserializer", e);
        }
    }

    public LogMessage getNextMessage() throws DeserializerException
    {
        try
        {
            // On the first call this moves from the document start to the root element. After that
            // it moves from the previous record's end tag to the next tag. nextTag skips
            // whitespace and comments but throws on any other text.
            xmlReader.nextTag();

            // Skip the start tag, if we're at the beginning of the input stream
            skipLeadingTag();

            // If we're at the end tag for the entire message dump then we know that all the data
            // has been read
            if (xmlReader.isEndElement())
            {
                // Reached for an empty root such as <logmessages/>, or after the last record.
                return null;
            }

            checkStartTag();

            // Messages are numbered locally rather than by the sender
            long id = IDGenerator.getNextId();

            // These attributes are read while the reader still sits on the logmessage start tag,
            // and the nextTag below moves to the first child, so these calls must come first. The
            // ID above is taken before validation, so a record that fails later still uses up a
            // number.
            String type = getType();
            int threadId = getThreadId();
            xmlReader.nextTag();

            String timeString = getElement("time", false);
            // The text must be in xsd:dateTime lexical form. Bad text throws
            // IllegalArgumentException, a runtime exception that is not wrapped here.
            XMLGregorianCalendar xmlCalendar = datatypeFactory.newXMLGregorianCalendar(timeString);
            long timestamp = xmlCalendar.toGregorianCalendar().getTimeInMillis();

            String category = getElement("category", false);
            String message = getElement("message", false);
            // An absent optional child gives null, while a present but empty one such as
            // <arguments/> gives an empty string.
            String arguments = getElement("arguments", true);
            String stackTrace = getElement("stackTrace", true);

            // getElement has already moved past stackTrace, so the reader must now sit on
            // </logmessage>; an unexpected extra child fails here.
            checkEndTag();

            if (type.equals("begin"))
            {
                return new BeginLogMessage(id, threadId, timestamp, category, message, arguments, stackTrace);
            }
            else
            {
                if (type.equals("end"))
                {
                    return new EndLogMessage(id, threadId, timestamp, category, message, arguments, stackTrace);
                }
                else
                {
                    throw new DeserializerException("Unknown log message type: '" + type + "'");
                }
            }
        }
        catch (XMLStreamException e)
        {
            throw new DeserializerException("Error deserializing XML object", e);
        }
    }

    private void checkStartTag() throws DeserializerException
    {
        // QName.toString puts a namespace URI in braces before the name, so only a logmessage
        // element without a namespace matches. getElement checks only the local part.
        if (!xmlReader.isStartElement() || !xmlReader.getName().toString().equals("logmessage"))
        {
            throw new DeserializerException("Expected start tag for logmessage, got '" + xmlReader.getName().toString() + "'");
        }
    }

    private void checkEndTag() throws DeserializerException
    {
        if (!xmlReader.isEndElement() || !xmlReader.getName().toString().equals("logmessage"))
        {
            throw new DeserializerException("Expected end tag for logmessage, got '" + xmlReader.getName().toString() + "'");
        }
    }

    private int getThreadId() throws DeserializerException
    {
        String threadIdString = xmlReader.getAttributeValue(null, "threadId");
        if (threadIdString == null)
        {
            throw new DeserializerException("Thread ID missing from log message");
        }

        try
        {
            // Nothing is trimmed: "7" parses to 7, but " 7" or "7.0" is rejected.
            return Integer.parseInt(threadIdString);
        }
        catch (NumberFormatException e)
        {
            throw new DeserializerException("Thread id '" + threadIdString + "' is not an integer");
        }
    }

    private String getType() throws DeserializerException
    {
        String type = xmlReader.getAttributeValue(null, "type");
        if (type == null)
        {
            throw new DeserializerException("Type missing from log message");
        }
        // Normalised so that " Begin " compares equal to "begin" in getNextMessage.
        type = type.trim().toLowerCase();
        return type;
    }

    private void skipLeadingTag() throws XMLStreamException, DeserializerException
    {
        // Check to see if this is the first message. If it is then we need
        // to skip the root tag.
        if (firstMessage)
        {
            if (xmlReader.isStartElement())
            {
                String name = xmlReader.getName().toString();

                if (name.equals("logmessages"))
                {
                    // Moves to the first logmessage start tag, or to </logmessages> when the root
                    // is empty.
                    xmlReader.nextTag();
                }
                else
                {
                    throw new DeserializerException("Stream does not start with logmessages tag, but with '" + name + "'");
                }
            }
            else
            {
                throw new DeserializerException("Stream does not begin with start tag");
            }
            firstMessage = false;
        }
    }

    private String getElement(String name, boolean optional) throws XMLStreamException, DeserializerException
    {
        // A missing or out-of-order child is not consumed. An optional one returns null and leaves
        // the reader in place for the next getElement.
        if (!xmlReader.isStartElement() || !xmlReader.getName().getLocalPart().equals(name))
        {
            if (!optional)
            {
                throw new DeserializerException("Expected start element for '" + name + "'");
            }
            return null;
        }

        xmlReader.next();

        if (xmlReader.isCharacters())
        {
            String value = "";
            // Text can arrive as several character events, so they are joined into one value.
            while (xmlReader.isCharacters())
            {
                value += xmlReader.getText();
                xmlReader.next();
            }

            // Text followed by a nested element, as in <message>a<b/></message>, is rejected here.
            if (!xmlReader.isEndElement())
            {
                throw new DeserializerException("No end tag for '" + name + "'");
            }

            // Leaves the reader on the next sibling's start tag or on the parent's end tag, ready
            // for the following call.
            xmlReader.nextTag();

            return value;
        }
        else
        {
            // Reached for <name/> or <name></name>, which yields an empty string.
            if (!xmlReader.isEndElement())
            {
                throw new DeserializerException("No end tag for empty element '" + name + "'");
            }
            xmlReader.nextTag();
        }

        return "";
    }
}

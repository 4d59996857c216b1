/*
 * Pulls log messages one at a time from XML with a logmessages root that holds logmessage
 * elements. Each logmessage has type and threadId attributes and the children time, category and
 * message, then optional arguments and stackTrace, in that order. Bytes are decoded with the
 * configured charset and read through one StAX cursor that every helper advances, so each helper
 * expects the cursor where the previous one left it. The firstMessage flag lets the first call
 * step over the root start tag, and the root end tag makes getNextMessage return null.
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

/**
 * Deserializer that reads LogMessages in XML format
 */
public class XMLDeserializer implements Deserializer {

	private boolean firstMessage = true;
	private final Reader reader;
	private final XMLStreamReader xmlReader;
	private final DatatypeFactory datatypeFactory;

	public XMLDeserializer(InputStream is) throws DeserializerException {
		try {
			reader = new InputStreamReader(is, SystemProperties.getInstance().getLogMessageCharacterSet());
			final XMLInputFactory factory = XMLInputFactory.newInstance();
			// Disallow DTDs and external entities in the incoming stream
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			xmlReader = factory.createXMLStreamReader(reader);
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (XMLStreamException e) {
			throw new DeserializerException("Could not initialize XMLDeserializer", e);
		} catch (DatatypeConfigurationException e) {
			throw new DeserializerException("Could not initialize XMLDeserializer", e);
		} catch (IOException e) {
			throw new DeserializerException("Could not initialize XMLDeserializer", e);
		}
	}

	public LogMessage getNextMessage() throws DeserializerException {
		try {
			// Skip new line and indentation
			xmlReader.nextTag(); // Wind to start element tag
			// On the first call the cursor is on logmessages; this moves it to the first
			// logmessage, or to the root end tag when the root is empty, which the next check
			// turns into null.
			skipLeadingTag();

			// Check end of input
			if (xmlReader.isEndElement()) {
				// No more input
				return null;
			}

			checkStartTag();

			// The id is drawn before the attributes are checked, so a message rejected later still
			// uses one up.
			final long id = IDGenerator.getNextId();
			final String type = getType();
			// Both attributes are read while the cursor is still on the logmessage start tag; the
			// nextTag below moves it to the first child.
			final int threadId = getThreadId();

			xmlReader.nextTag();
			final String timeString = getElement("time", false);
			// The time must be an XML Schema dateTime; a malformed value throws an unchecked
			// IllegalArgumentException, not a DeserializerException. A value with no time zone is
			// converted in the default zone.
			final XMLGregorianCalendar xmlCalendar = datatypeFactory.newXMLGregorianCalendar(timeString);
			final long timestamp = xmlCalendar.toGregorianCalendar().getTimeInMillis();
			final String category = getElement("category", false);
			final String message = getElement("message", false);
			// A missing optional element returns null and leaves the cursor where it is, so
			// stackTrace is still found when arguments is absent. If the two come in reverse
			// order, checkEndTag fails.
			final String arguments = getElement("arguments", true);
			final String stackTrace = getElement("stackTrace", true);

			checkEndTag();

			if (type.equals("begin")) {
				return new BeginLogMessage(id, threadId, timestamp, category, message, arguments, stackTrace);
			} else if (type.equals("end")) {
				return new EndLogMessage(id, threadId, timestamp, category, message, arguments, stackTrace);
			} else {
				throw new DeserializerException("Unknown log message type: '" + type + "'");
			}

		} catch (XMLStreamException e) {
			throw new DeserializerException("Error deserializing XML object", e);
		}
	}

	private void checkStartTag() throws DeserializerException {
		// QName.toString puts a namespace in braces, so a namespaced logmessage fails here, while
		// getElement compares only the local part.
		if (!xmlReader.isStartElement() || !xmlReader.getName().toString().equals("logmessage")) {
			throw new DeserializerException("Expected start tag for logmessage, got '"
					+ xmlReader.getName().toString() + "'");
		}
	}

	private void checkEndTag() throws DeserializerException {
		if (!xmlReader.isEndElement() || !xmlReader.getName().toString().equals("logmessage")) {
			throw new DeserializerException("Expected end tag for logmessage, got '"
					+ xmlReader.getName().toString() + "'");
		}
	}

	/**
	 * The value must parse as an int: "42" gives 42, but "4.2" or a value above 2147483647 is
	 * rejected.
	 */
	private int getThreadId() throws DeserializerException {
		final String threadIdString = xmlReader.getAttributeValue(null, "threadId");
		if (threadIdString == null) {
			throw new DeserializerException("Thread ID missing from log message");
		}

		try {
			return Integer.parseInt(threadIdString);
		} catch (NumberFormatException e) {
			throw new DeserializerException("Thread id '" + threadIdString + "' is not an integer");
		}
	}

	private String getType() throws DeserializerException {
		String type = xmlReader.getAttributeValue(null, "type");
		if (type == null) {
			throw new DeserializerException("Type missing from log message");
		}
		// Trimming and lowercasing let a value such as " Begin " match begin.
		type = type.trim().toLowerCase();
		return type;
	}

	private void skipLeadingTag() throws XMLStreamException, DeserializerException {
		if (firstMessage) {
			if (!xmlReader.isStartElement()) {
				throw new DeserializerException("Stream does not begin with start tag");
			}

			final String name = xmlReader.getName().toString();
			if (!name.equals("logmessages")) {
				throw new DeserializerException("Stream does not start with logmessages tag, but with '" + name + "'");
			}

			xmlReader.nextTag();
			firstMessage = false;
		}
	}

	/**
	 * Needs the cursor on a start tag. It joins all text events, so a value the parser splits
	 * still comes out whole, and it leaves the cursor on the next tag after the end tag:
	 * <category>a.b</category> yields "a.b". A nested element gives the no end tag error.
	 */
	private String getElement(final String name, final boolean optional) throws XMLStreamException, DeserializerException {
		if (!xmlReader.isStartElement() || !xmlReader.getName().getLocalPart().equals(name)) {
			if (optional) {
				return null;
			}
			throw new DeserializerException("Expected start element for '" + name + "'");
		}

		xmlReader.next(); // Skip the opening tag
		if (xmlReader.isCharacters()) {
			String value = "";
			while (xmlReader.isCharacters()) {
				value += xmlReader.getText();
				xmlReader.next();
			}

			if (!xmlReader.isEndElement()) {
				throw new DeserializerException("No end tag for '" + name + "'");
			}
			// nextTag skips whitespace, but any other text before the next tag throws
			// XMLStreamException.
			xmlReader.nextTag(); // Skip the closing tag
			return value;
		}
		else {
			// Empty element
			if (!xmlReader.isEndElement()) {
				throw new DeserializerException("No end tag for empty element '" + name + "'");
			}
			xmlReader.nextTag(); // Skip the closing tag
			// An empty element yields an empty string, while a missing optional element yields
			// null.
			return "";
		}
	}

}

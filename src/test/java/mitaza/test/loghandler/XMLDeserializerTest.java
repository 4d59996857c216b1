/*
 * Checks the XML log-message deserializer by feeding it byte streams and comparing each LogMessage
 * it yields against expected fields. Valid input is built two ways: JAXB-generated LogMessageType
 * objects are collected into a shared Logmessages root and marshalled to indented text, or XML is
 * written inline as strings. initializeWithString wraps the text in a stream and obtains a
 * Deserializer from XMLDeserializerFactory. Each test then calls getNextMessage repeatedly,
 * expecting messages in document order, null at the end, or a DeserializerException whose message
 * holds a specific phrase.
 */
package mitaza.test.loghandler;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeFactory;

import junit.framework.TestCase;

import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.Deserializer;
import mitaza.loghandler.DeserializerException;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;
import mitaza.loghandler.deserializers.XMLDeserializerFactory;
import mitaza.schemas.logmessage.LogMessageType;
import mitaza.schemas.logmessage.Logmessages;
import mitaza.schemas.logmessage.ObjectFactory;

/**
 * Uses JUnit 3 style, so setUp runs before every test method and gives each test its own fresh
 * fields.
 */
public class XMLDeserializerTest extends TestCase {
    private JAXBContext context;
    private Marshaller marshaller;
    private ObjectFactory factory;
    
    /**
     * Root element that createBeginLogMessage and createEndLogMessage append to, and that
     * assembleLogMessages marshals. It is recreated in setUp so messages never carry over between
     * tests.
     */
    private Logmessages logMessages;
    
    /**
     * Assigned only by initializeWithString, so each test must call that before any getNextMessage
     * call.
     */
    private Deserializer deserializer;
    
    /**
     * Method to run before every test
     */
    protected void setUp() throws Exception {
        // Building the context from the package name needs the JAXB ObjectFactory in that package;
        // the marshaller and factory below both come from this one context.
        context = JAXBContext.newInstance("mitaza.schemas.logmessage");
        marshaller = context.createMarshaller();
        factory = new ObjectFactory();
        logMessages = factory.createLogmessages();
    }

    /**
     * Tests a very thin XML log message object (only thread id and time filled out)
     * 
     * <p> The message is then processed by the deserializer and required to produce a
     * log message object that corresponds to the original thin log message
     */
    public void testThinXMLObject() throws Exception{
        // Uses the current time instead of a round number to check that arbitrary millisecond
        // values survive the XMLGregorianCalendar round trip.
        long time = System.currentTimeMillis();
        
        // Null arguments and stack trace leave those elements out of the marshalled XML. The
        // assertion below requires the deserializer to report them as empty strings, not null.
        createBeginLogMessage(2, time, "", "", null, null);
        
        initializeWithString(assembleLogMessages());

        // The second call must return null, showing that the closing root tag ends the stream
        // cleanly.
        assertBeginMessage(deserializer.getNextMessage(), 2, time, "", "", "", "");
        assertNull("Next message must be null", deserializer.getNextMessage());
    }
    
    /**
     * Tests a very fat begin log message object (all tags filled out)
     * 
     * <p> The message is then processed by the deserializer and required to produce a
     * log message object that corresponds to the original fat log message
     */
    public void testFatXMLObject() throws Exception{
        // The time of 300 is milliseconds after the epoch, so it exercises a sub-second timestamp
        // with every optional element present.
        createBeginLogMessage(2, 300, "Category", "Message", "Extra arguments", "A stack trace");
        
        initializeWithString(assembleLogMessages());
        
        assertBeginMessage(deserializer.getNextMessage(),
                2, 300, "Category", "Message", "Extra arguments", "A stack trace");
        assertNull("Next message must be null", deserializer.getNextMessage());

    }
    
    /**
     * Tests that multiple log messages are handled correctly.
     * 
     * <p> This means that the deserializer object should return log message objects
     * one by one until there are no more left, at which point it should ideally return
     * null;
     */
    public void testSeveralXMLObjects() throws Exception {
        // Three begin messages and one end message share a single root, so the deserializer must
        // keep its place between calls. The threadIds 12 on two messages show that a repeated
        // thread ID is allowed.
        createBeginLogMessage(10, 300, "Category.1", "Message 1", null, "abd");
        createBeginLogMessage(11, 400, "Category.2", "Message 2", null, "Stack trace 2");
        createBeginLogMessage(12, 500, "Category.3", "Message 3", "Arguments1", "Stack trace 3");
        createEndLogMessage(12, 600, "Category.3", "Message 4", "Arguments2", "Stack trace 4");
        
        initializeWithString(assembleLogMessages());
        
        // Messages must come back in the order they were appended to the Logmessages list; a null
        // arguments value comes back as an empty string.
        assertBeginMessage(deserializer.getNextMessage(),
                10, 300, "Category.1", "Message 1", "", "abd");
        assertBeginMessage(deserializer.getNextMessage(),
                11, 400, "Category.2", "Message 2", "", "Stack trace 2");
        assertBeginMessage(deserializer.getNextMessage(),
                12, 500, "Category.3", "Message 3", "Arguments1", "Stack trace 3");
        assertEndMessage(deserializer.getNextMessage(),
                12, 600, "Category.3", "Message 4", "Arguments2", "Stack trace 4");
        assertNull("Next message must be null", deserializer.getNextMessage());
    }
    
    /**
     * Test that an exception is thrown when unfinished XML (missing end tags) is found
     */
    public void testUnfinishedXML() throws Exception {
        // The root is never closed. The second message uses the type "BEGIN" in upper case, and
        // the assertion below still expects a BeginLogMessage, so type matching must ignore case.
        // Time 01:00:00.100 at +01:00 is 00:00:00.100 UTC, which is 100 ms after the epoch.
        initializeWithString("<logmessages>" +
        		"<logmessage threadId=\"1\" type=\"begin\">" +
        		  "<time>1970-01-01T01:00:00.100+01:00</time>" +
        		  "<category>MyCategory</category>" +
        		  "<message>MyMessage</message>" +
        		  "<stackTrace>My stack trace</stackTrace>" +
        		"</logmessage>" +
        		"<logmessage threadId=\"2\" type=\"BEGIN\">" +
        		  "<time>1970-01-01T01:00:00.200+01:00</time>" +
        		  "<category>MyCategory2</category>" +
        		  "<message>MyMessage2</message>" +
        		  "<stackTrace>My stack trace2</stackTrace>" +
        		"</logmessage>");
        // Both complete messages must be readable before the missing close tag is noticed, so
        // parsing has to be incremental rather than whole-document.
        assertBeginMessage(deserializer.getNextMessage(),
                1, 100, "MyCategory", "MyMessage", "", "My stack trace");
        assertBeginMessage(deserializer.getNextMessage(),
                2, 200, "MyCategory2", "MyMessage2", "", "My stack trace2");
        
        // The third call reaches end of input without the closing logmessages tag and must throw
        // instead of returning null.
        try {
            deserializer.getNextMessage();
            fail("Exception expected with unfinished XML");
        } catch (DeserializerException e) {
            assertTrue("Expected exception caught", true);
        }
    }
    
    /**
     * The first element is logmessage, not the logmessages root, and the error text must quote the
     * element name it actually found.
     */
    public void testMissingLogmessagesTag() throws Exception {
        initializeWithString(
            "<logmessage threadId=\"1\" type=\"begin\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no <logmessages> tag exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "does not start with logmessages tag, but with 'logmessage'");
        }
    }
    
    /**
     * Without a threadId attribute the first getNextMessage call must fail, before any message is
     * returned.
     */
    public void testMissingThreadID() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage type=\"begin\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no thredId attribute exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Thread ID missing from log message");
        }
    }    
    
    /**
     * A threadId that does not parse as a number must be rejected with the bad value quoted,
     * rather than defaulted.
     */
    public void testIllegalThreadID() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"abc\" type=\"begin\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no thredId attribute exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), 
                "Thread id 'abc' is not an integer");
        }
    }
    
    /**
     * Checks that the type attribute is required; the following test checks that an unrecognised
     * value such as "unknown" is rejected with the value quoted.
     */
    public void testMissingType() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"2\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no type attribute exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Type missing from log message");
        }
    }
    
    public void testUnknownType() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"2\" type=\"unknown\">" +
                "<time>1970-01-01T01:00:00.100+01:00</time>" +
                "<category>MyCategory</category>" +
                "<message>MyMessage</message>" +
                "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no type attribute exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Unknown log message type: 'unknown'");
        }
    }
    
    /**
     * Child elements are read in a fixed order of time, category, message and so on. Leaving out
     * time makes the reader meet category where it expected time.
     */
    public void testMissingTime() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"2\" type=\"begin\">" +
                "<category>MyCategory</category>" +
                "<message>MyMessage</message>" +
                "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no time tag exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Expected start element for 'time'");
        }
    }
    
    /**
     * Like testMissingTime: the reader expects category after time, but finds message.
     */
    public void testMissingCategory() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"2\" type=\"begin\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no time tag exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Expected start element for 'category'");
        }
    }
    
    /**
     * Here message is absent, so stackTrace appears where the message element should begin.
     */
    public void testMissingMessage() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"2\" type=\"begin\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no time tag exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Expected start element for 'message'");
        }
    }
    
    /**
     * The root is followed directly by time, so the check for a logmessage start tag reports the
     * element it found.
     */
    public void testMissingBeginTag() throws Exception {
        initializeWithString(
              "<logmessages>" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no time tag exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Expected start tag for logmessage, got 'time'");
        }
    }
    
    /**
     * The logmessage element is never closed before the root end tag. Only the generic "Error
     * deserializing XML object" text is required, so the exact wording of the underlying parse
     * error is left free.
     */
    public void testMissingEndTag() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"2\" type=\"begin\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no time tag exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Error deserializing XML object");
        }
    }
    
    /**
     * An element after stackTrace must be refused: once the known children are read, only the
     * logmessage end tag is accepted.
     */
    public void testUnexpectedTag() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"2\" type=\"begin\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace</stackTrace>" +
                  "<dummy>Hello</dummy>" +
                "</logmessage>" +
              "</logmessages>");
        
        try {
            deserializer.getNextMessage();
            fail("Exception expected when no time tag exists");
        } catch (DeserializerException e) {
            assertContains(e.getMessage(), "Expected end tag for logmessage, got 'dummy'");
        }
    }
    
    /**
     * The stack trace text contains newlines, including a trailing one. The assertion requires all
     * of them to be kept exactly, with no trimming or joining of text chunks.
     */
    public void testBigStackTrace() throws Exception {
        initializeWithString(
            "<logmessages>" +
                "<logmessage threadId=\"2\" type=\"begin\">" +
                  "<time>1970-01-01T01:00:00.100+01:00</time>" +
                  "<category>MyCategory</category>" +
                  "<message>MyMessage</message>" +
                  "<stackTrace>My stack trace\ntaking up several\nlines\n" +
                    "</stackTrace>" +
                "</logmessage>" +
              "</logmessages>");

        assertBeginMessage(deserializer.getNextMessage(), 
            2, 100, "MyCategory", "MyMessage", "", "My stack trace\ntaking up several\nlines\n");
    }

    /**
     * getBytes uses the platform default charset; every test string here is plain ASCII. Each call
     * replaces any earlier deserializer.
     */
    private void initializeWithString(String xml) throws Exception {
        ByteArrayInputStream directStream = new ByteArrayInputStream(xml.getBytes());
        deserializer = XMLDeserializerFactory.getInstance().createDeserializer(directStream);
    }
    
    /**
     * Reports both strings on failure, which assertTrue would not. The string argument comes from
     * an exception message and is assumed non-null here.
     */
    private void assertContains(String string, String substring) throws Exception {
        if (string.contains(substring)) {
            return;
        } else {
            fail("String '" + string + "' does not contain '" + substring + "'");
        }
    }
    /**
     * Compares the exact runtime class, so a subclass of BeginLogMessage would fail this check.
     */
    private void assertBeginMessage(LogMessage message, long threadID, long time,
        String category, String shortMessage, String arguments, String stackTrace) throws Exception {
        assertEquals("LogMessage should be of type begin", BeginLogMessage.class, message.getClass());
        assertLogMessage(message, threadID, time, category, shortMessage, arguments, stackTrace);
    }
    
    private void assertEndMessage(LogMessage message, long threadID, long time,
        String category, String shortMessage, String arguments, String stackTrace) throws Exception {
        assertEquals("LogMessage should be of type end", EndLogMessage.class, message.getClass());
        assertLogMessage(message, threadID, time, category, shortMessage, arguments, stackTrace);
    }
    
    /**
     * Shared by the begin and end checks once the class has been confirmed. The timestamp is
     * compared as epoch milliseconds, the same value that finishLogMessage passed into the
     * calendar.
     */
    private void assertLogMessage(LogMessage message, long threadID, long time,
          String category, String shortMessage, String arguments, String stackTrace) throws Exception {
        assertEquals("Incorrect thread ID", threadID, message.getThreadID());
        assertEquals("Incorrect category", category, message.getCategory());
        assertEquals("Incorrect message", shortMessage, message.getMessage());
        assertEquals("Incorrect time", time, message.getTimestamp());
        assertEquals("Incorrect arguments", arguments, message.getArguments());
        assertEquals("Incorrect stack trace", stackTrace, message.getStackTrace());
    
    }

    
    /**
     * Wraps the int thread ID in a BigInteger, the type the generated setter takes, and marks the
     * message with the lower-case type "begin". The remaining fields are filled in by
     * finishLogMessage.
     */
    private void createBeginLogMessage(int threadId, long time,
      String category, String message, String arguments, String stackTrace) throws Exception {
        LogMessageType messageType = factory.createLogMessageType();
        messageType.setThreadId(BigInteger.valueOf(threadId));
        messageType.setType("begin");
        finishLogMessage(messageType, time, category, message, arguments, stackTrace);
    }

    /**
     * Same as createBeginLogMessage except for the type value "end", which the deserializer maps
     * to EndLogMessage.
     */
    private void createEndLogMessage(int threadId, long time,
            String category, String message, String arguments, String stackTrace) throws Exception {
          LogMessageType messageType = factory.createLogMessageType();
          messageType.setThreadId(BigInteger.valueOf(threadId));
          messageType.setType("end");
          finishLogMessage(messageType, time, category, message, arguments, stackTrace);
    }
    
    /**
     * Fills the fields common to both message kinds and appends the result to the shared root.
     * Messages therefore reach the XML in the order these helpers are called.
     */
    private void finishLogMessage(LogMessageType messageObject, long time, 
            String category, String message, String arguments, String stackTrace) throws Exception {
        messageObject.setMessage(message);
        messageObject.setCategory(category);
        // Arguments are set even when null; a null value leaves the element out of the marshalled
        // output.
        messageObject.setArguments(arguments);
        // A GregorianCalendar in the default time zone carries the epoch milliseconds into
        // XMLGregorianCalendar, so the XML holds a local time with offset. For example, 300
        // becomes 00:00:00.300 shifted by the local offset.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time);
        messageObject.setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar)); 
        // Guarded so that a null stack trace leaves the property at its default rather than being
        // written explicitly.
        if (stackTrace != null) messageObject.setStackTrace(stackTrace);
        logMessages.getLogmessages().add(messageObject);
    }
    
    /**
     * Turns everything appended since setUp into one XML document string. The builder tests call
     * it once, after creating all their messages.
     */
    private String assembleLogMessages() throws Exception {
        // Formatted output puts newlines and indentation between elements. Tests built this way
        // therefore also require the deserializer to skip whitespace, which the inline strings
        // never contain.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter documentString = new StringWriter();
        marshaller.marshal(logMessages, documentString);
        return documentString.toString();
    }

}

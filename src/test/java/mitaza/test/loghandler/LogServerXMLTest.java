/*
 * Runs a LogServer with the XML deserializer on a fixed local port, registers an EasyMock
 * LogListener on it and drives it through a LogClient socket. Each test records the expected
 * receiveLogMessage calls with LogMessageEquals matchers and switches the mock to replay. It then
 * builds a Logmessages document with JAXB, sends it and sleeps WAITTIME_SERVER so the server can
 * process it before verify. setUpClient owns the connection and a fresh JAXB message collection,
 * and tests that check several rounds reset the mock between them.
 */
package mitaza.test.loghandler;

import java.io.StringWriter;
import java.math.BigInteger;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeFactory;

import junit.framework.TestCase;

import org.easymock.EasyMock;

import mitaza.loghandler.LogListener;
import mitaza.loghandler.LogMessage;
import mitaza.loghandler.LogServer;
import mitaza.loghandler.deserializers.XMLDeserializerFactory;
import mitaza.schemas.logmessage.LogMessageType;
import mitaza.schemas.logmessage.Logmessages;
import mitaza.schemas.logmessage.ObjectFactory;

/**
 * Tests the {@link LogServer} receiving XML log messages over TCP.
 */
public class LogServerXMLTest extends TestCase {

    /**
     * TCP listen port of the {@link LogServer}.
     */
    private static final int SERVER_PORT = 4446;

    /**
     * Waiting time for processing XML documents by the server. If the wait time is to low then the
     * tests will fail occasionally.
     */
    private static final int WAITTIME_SERVER = 5000;

    /**
     * Server to test.
     */
    private LogServer server;

    /**
     * Server listener of the server.
     */
    private LogListener listener;

    /**
     * Connection to the server; setUpClient replaces it, and testDisconnect calls setUpClient
     * again after closing it.
     */
    private LogClient client;

    private JAXBContext context;

    private Marshaller marshaller;

    private ObjectFactory factory;

    /**
     * Root element collecting every message created since the last setUpClient;
     * assembleLogMessages marshals all of them at once.
     */
    private Logmessages logMessages;

    /**
     * {@inheritDoc}
     * 
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        this.server = new LogServer(SERVER_PORT, XMLDeserializerFactory.getInstance());
        // createMock returns the mock in record state, so each test can record its expected calls
        // before replay.
        this.listener = EasyMock.createMock(LogListener.class);
        this.server.addLogListener(this.listener);
        this.server.start();
        // The client connects only after start, because the LogClient constructor opens the socket
        // immediately.
        this.setUpClient();
    }

    /**
     * {@inheritDoc}
     * 
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        this.tearDownClient();
        this.server.stopServer();
        Thread.sleep(300);
    }

    /**
     * Test sending several XML objects in one string.
     * 
     * @throws Exception
     */
    public void testSeveralXMLObjects() throws Exception {
        // In record state these calls only register expectations. The first two expect "" as
        // arguments while createBeginLogMessage below passes null, so the test requires the server
        // to report an absent arguments element as an empty string.
        this.listener.receiveLogMessage(beginLogMessage(10, 300, "Category.1", "Message 1", "",
                "abd"));
        this.listener.receiveLogMessage(beginLogMessage(11, 400, "Category.2", "Message 2", "",
                "Stack trace 2"));
        this.listener.receiveLogMessage(beginLogMessage(12, 500, "Category.3", "Message 3",
                "Arguments1", "Stack trace 3"));
        this.listener.receiveLogMessage(endLogMessage(12, 600, "Category.3", "Message 4",
                "Arguments2", "Stack trace 4"));
        // From here any receiveLogMessage call that no recorded matcher accepts fails the test.
        EasyMock.replay(this.listener);
        this.createBeginLogMessage(10, 300, "Category.1", "Message 1", null, "abd");
        this.createBeginLogMessage(11, 400, "Category.2", "Message 2", null, "Stack trace 2");
        this.createBeginLogMessage(12, 500, "Category.3", "Message 3", "Arguments1",
                "Stack trace 3");
        this.createEndLogMessage(12, 600, "Category.3", "Message 4", "Arguments2", "Stack trace 4");
        // All four messages go into one document and one send, so the server must split a single
        // string into several messages.
        String values = this.assembleLogMessages();
        this.client.sendString(values);
        Thread.sleep(WAITTIME_SERVER);
        // Fails if any expected message did not arrive within the wait.
        EasyMock.verify(this.listener);
    }

    /**
     * Test sending an XML document split over several strings.
     * 
     * @throws Exception
     */
    public void testUnfinishedXML() throws Exception {
        // partial XML String
        this.listener.receiveLogMessage(beginLogMessage(1, 100, "MyCategory", "MyMessage", "",
                "My stack trace"));
        EasyMock.replay(this.listener);
        // Opening root tag and one complete logmessage without the closing root tag; the time is
        // 100 ms after the epoch, matching the expected timestamp 100. The message must be
        // delivered before the document is closed.
        String string = "<logmessages><logmessage threadId=\"1\" type=\"begin\"><time>1970-01-01T01:00:00.100+01:00</time><category>MyCategory</category><message>MyMessage</message><stackTrace>My stack trace</stackTrace></logmessage>";
        this.client.sendString(string);
        Thread.sleep(WAITTIME_SERVER);
        EasyMock.verify(this.listener);
        // new partial XML String
        EasyMock.reset(this.listener);
        this.listener.receiveLogMessage(beginLogMessage(2, 200, "MyCategory2", "MyMessage2", "",
                "My stack trace2"));
        EasyMock.replay(this.listener);
        // The type is written as BEGIN in upper case here, yet a begin message is expected.
        string = "<logmessage threadId=\"2\" type=\"BEGIN\"><time>1970-01-01T01:00:00.200+01:00</time><category>MyCategory2</category><message>MyMessage2</message><stackTrace>My stack trace2</stackTrace></logmessage>";
        this.client.sendString(string);
        Thread.sleep(WAITTIME_SERVER);
        EasyMock.verify(this.listener);
        // end of XML String
        EasyMock.reset(this.listener);
        // Replay with nothing recorded: the closing root tag must produce no further message.
        EasyMock.replay(this.listener);
        string = "</logmessages>";
        this.client.sendString(string);
        Thread.sleep(WAITTIME_SERVER);
        EasyMock.verify(this.listener);
    }

    /**
     * Test that the server accepts a new client after the previous one disconnected.
     * 
     * @throws Exception
     */
    public void testDisconnect() throws Exception {
        // Each call records, replays, verifies and resets the mock, so the two rounds are checked
        // separately.
        this.sendOneMessage(1);
        this.tearDownClient();
        // setUpClient also starts a new empty Logmessages, so the second send carries only message
        // 2 rather than both.
        this.setUpClient();
        this.sendOneMessage(2);
    }

    private void sendOneMessage(int count) throws Exception {
        long time = System.currentTimeMillis();
        // The count becomes the category, which tells the rounds apart; arguments and stack trace
        // are expected as "" although the XML below leaves them null.
        this.listener.receiveLogMessage(beginLogMessage(2, time, "" + count, "", "", ""));
        EasyMock.replay(this.listener);
        this.createBeginLogMessage(2, time, "" + count, "", null, null);
        String values = this.assembleLogMessages();
        this.client.sendString(values);
        Thread.sleep(WAITTIME_SERVER);
        EasyMock.verify(this.listener);
        // Returns the mock to record state for the next round.
        EasyMock.reset(this.listener);
    }

    /**
     * @param threadID
     * @param time
     * @param category
     * @param message
     * @param arguments
     * @param stackTrace
     * @throws Exception
     */
    private void createBeginLogMessage(int threadID, long time, String category, String message,
            String arguments, String stackTrace) throws Exception {
        // The generated schema type holds the thread id as a BigInteger and the kind as the plain
        // string begin.
        LogMessageType type = this.factory.createLogMessageType();
        type.setThreadId(BigInteger.valueOf(threadID));
        type.setType("begin");
        this.finishLogMessage(type, time, category, message, arguments, stackTrace);
    }

    /**
     * @param threadID
     * @param time
     * @param category
     * @param message
     * @param arguments
     * @param stackTrace
     * @throws Exception
     */
    private void createEndLogMessage(int threadID, long time, String category, String message,
            String arguments, String stackTrace) throws Exception {
        LogMessageType type = this.factory.createLogMessageType();
        type.setThreadId(BigInteger.valueOf(threadID));
        type.setType("end");
        this.finishLogMessage(type, time, category, message, arguments, stackTrace);
    }

    /**
     * @param type
     * @param time
     * @param category
     * @param message
     * @param arguments
     * @param stackTrace
     * @throws Exception
     */
    private void finishLogMessage(LogMessageType type, long time, String category, String message,
            String arguments, String stackTrace) throws Exception {
        type.setMessage(message);
        type.setCategory(category);
        // Arguments are set even when null, while a null stack trace is left unset.
        type.setArguments(arguments);
        // newXMLGregorianCalendar keeps the milliseconds and the default zone offset, so the
        // serialized time names the same instant as time, e.g. 300 ms after the epoch.
        GregorianCalendar gCalendar = new GregorianCalendar();
        gCalendar.setTimeInMillis(time);
        type.setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(gCalendar));
        if (stackTrace != null) {
            type.setStackTrace(stackTrace);
        }
        // Only appends to the shared collection; nothing is sent until assembleLogMessages.
        this.logMessages.getLogmessages().add(type);
    }

    /**
     * @return the collected log messages marshalled to XML
     * @throws Exception
     */
    private String assembleLogMessages() throws Exception {
        // Formatted output puts line breaks and indentation between elements, so the server also
        // receives whitespace between messages.
        this.marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter writer = new StringWriter();
        // Marshals every message added since the last setUpClient, not only the newest one.
        this.marshaller.marshal(this.logMessages, writer);
        return writer.toString();
    }

    private static LogMessage beginLogMessage(int threadId, long time, String category,
            String message, String arguments, String stackTrace) {
        // reportMatcher registers the matcher for the argument of the call being recorded, and the
        // null return only fills that argument slot, so this must be called inline inside
        // listener.receiveLogMessage.
        EasyMock.reportMatcher(new LogMessageEquals(LogMessageEquals.Type.begin, threadId, time, category, message, arguments, stackTrace));
        return null;
    }
    
    private static LogMessage endLogMessage(int threadId, long time, String category,
            String message, String arguments, String stackTrace) {
        EasyMock.reportMatcher(new LogMessageEquals(LogMessageEquals.Type.end, threadId, time, category, message, arguments, stackTrace));
        return null;
    }
    
    private void setUpClient() throws Exception {
        this.client = new LogClient(SERVER_PORT);

        // Setup JAXB marshaller
        this.context = JAXBContext.newInstance("mitaza.schemas.logmessage");
        this.marshaller = this.context.createMarshaller();
        this.factory = new ObjectFactory();

        // A new empty root per connection, so messages built for an earlier client are not sent
        // again.
        this.logMessages = this.factory.createLogmessages();
    }

    private void tearDownClient() throws Exception {
        // Only the client side is closed; the server keeps running and can accept the next
        // connection.
        this.client.close();
    }
}

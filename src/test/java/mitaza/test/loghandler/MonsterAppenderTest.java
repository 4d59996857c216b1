package mitaza.test.loghandler;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;
import mitaza.loghandler.LogSender;
import mitaza.loghandler.MonsterAppender;

/**
 * Tests for {@link MonsterAppender}.
 */
public class MonsterAppenderTest extends TestCase {

    /**
     * Appender under test.
     */
    private MonsterAppender appender;

    /**
     * Last log message passed to the sender.
     */
    private LogMessage sentMessage;

    /**
     * {@inheritDoc}
     * 
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // Stub sender that keeps only the last message passed to it. Connection methods do
        // nothing, so no network is used.
        LogSender sender = new LogSender() {

            public void close() {
            }

            public void connect() {
            }

            public synchronized void sendLogMessage(LogMessage message) {
                sentMessage = message;
            }

            public void setPort(int port) {
            }

            public void setRemoteHost(String remoteHost) {
            }

        };
        this.appender = new MonsterAppender(sender);
    }

    /**
     * Test {@link MonsterAppender#append(LoggingEvent)} for a BEGIN log message.
     */
    public void testBeginMessage() throws Exception {
        LoggingEvent event = this.createLoggingEvent("BEGIN message", "category");
        this.appender.append(event);
        // The BEGIN keyword selects the begin kind and the following word is the message. Without
        // further text the arguments are "", not null.
        this.assertBeginLogMessage("category", "message", "");
    }

    /**
     * Test {@link MonsterAppender#append(LoggingEvent)} for an END log message.
     */
    public void testEndMessage() throws Exception {
        LoggingEvent event = this.createLoggingEvent("END message", "category");
        this.appender.append(event);
        this.assertEndLogMessage("category", "message", "");
    }

    /**
     * Test {@link MonsterAppender#append(LoggingEvent)} for a BEGIN log message with a textual
     * argument
     */
    public void testBeginWithSpace() throws Exception {
        // Spaces inside the parentheses do not split the text. The whole parenthesised part,
        // parentheses included, becomes the arguments.
        LoggingEvent event = this.createLoggingEvent("BEGIN message(a bunch of,arguments)",
                "category");
        this.appender.append(event);
        // Only category, message and arguments are checked here, not the kind.
        this.assertLogMessage("category", "message", "(a bunch of,arguments)");
    }

    /**
     * Test {@link MonsterAppender#append(LoggingEvent)} for an END log message with a textual
     * result.
     */
    public void testEndWithSpace() throws Exception {
        // Text after the space following the message name becomes the result, so "done" goes into
        // arguments.
        LoggingEvent event = this.createLoggingEvent("END message done", "category");
        this.appender.append(event);
        this.assertEndLogMessage("category", "message", "done");
    }

    /**
     * Test {@link MonsterAppender#append(LoggingEvent)} for a BEGIN log message with several
     * arguments in parentheses.
     */
    public void testBeginWithParentheses() throws Exception {
        LoggingEvent event = this.createLoggingEvent("BEGIN message(a bunch of,arguments)",
                "category");
        this.appender.append(event);
        this.assertBeginLogMessage("category", "message", "(a bunch of,arguments)");
    }

    /**
     * Test {@link MonsterAppender#append(LoggingEvent)} for an END log message with a result in
     * parentheses.
     */
    public void testEndWithParentheses() throws Exception {
        // Parenthesised text directly after the name is kept with its parentheses as the result.
        LoggingEvent event = this.createLoggingEvent("END message(result=3)", "category");
        this.appender.append(event);
        this.assertEndLogMessage("category", "message", "(result=3)");
    }

    private void assertBeginLogMessage(String category, String message, String arguments) {
        if (!(this.sentMessage instanceof BeginLogMessage)) {
            fail("Sent log message not a BeginLogMessage: " + this.sentMessage.getClass());
        }
        this.assertLogMessage(category, message, arguments);
    }

    /**
     * @param category
     * @param message
     * @param result
     */
    private void assertEndLogMessage(String category, String message, String result) {
        if (!(this.sentMessage instanceof EndLogMessage)) {
            fail("Sent log message not a EndLogMessage: " + this.sentMessage.getClass());
        }
        this.assertLogMessage(category, message, result);
    }

    /**
     * @param category
     * @param message
     * @param arguments
     */
    private void assertLogMessage(String category, String message, String arguments) {
        assertEquals("Incorrect category", category, this.sentMessage.getCategory());
        assertEquals("Incorrect message", message, this.sentMessage.getMessage());
        assertEquals("Incorrect arguments", arguments, this.sentMessage.getArguments());
    }

    /**
     * @param message
     * @param category
     * @return a logging event with the given message for the given category
     */
    private LoggingEvent createLoggingEvent(String message, String category) {
        // The logger name becomes the category of the sent message.
        Logger logger = Logger.getLogger(category);
        // Timestamp 0, with no level and no throwable. The same text serves as the caller class
        // name and as the message.
        return new LoggingEvent(message, logger, 0, null, message, null);
    }
}

/*
 * Writes a BeginLogMessage and then a Date into one Java serialization stream, then reads it back
 * with ObjectDeserializer. The first read must give back the log message. The second read must
 * fail with a DeserializerException whose cause is an InvalidClassException.
 */
package mitaza.test.loghandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Date;

import junit.framework.TestCase;

import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.DeserializerException;
import mitaza.loghandler.LogMessage;
import mitaza.loghandler.deserializers.ObjectDeserializer;

/**
 * Tests for {@link ObjectDeserializer}, which reads what a LogSenderImpl writes.
 */
public class ObjectDeserializerTest extends TestCase {

    public void testReadsLogMessagesOnly() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(new BeginLogMessage("Category", "method", "args"));
        // The Date is not a log message, and it follows the message in the same stream, so the
        // second getNextMessage call reaches it.
        oos.writeObject(new Date(0));
        oos.close();
        ObjectDeserializer deserializer = new ObjectDeserializer(new ByteArrayInputStream(bytes.toByteArray()));

        LogMessage message = deserializer.getNextMessage();
        assertTrue(message instanceof BeginLogMessage);
        assertEquals("method", message.getMessage());
        try {
            deserializer.getNextMessage();
            fail("Only log messages may be read");
        } catch (DeserializerException expected) {
            // Any DeserializerException is not enough: the wrapped cause must be an
            // InvalidClassException.
            assertTrue(expected.getCause() instanceof InvalidClassException);
        }
    }
}

/*
 * Reads Java-serialized log messages and admits only the BeginLogMessage, EndLogMessage and
 * LogMessage classes, with no proxy classes. Each getNextMessage call reads one object and returns
 * null at end of stream. Otherwise it rebuilds the message with an id from IDGenerator in place of
 * the sender's and keeps every other field.
 */
package mitaza.loghandler.deserializers;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.Deserializer;
import mitaza.loghandler.DeserializerException;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;

public class ObjectDeserializer implements Deserializer {
	private final ObjectInputStream ois;

	public ObjectDeserializer(InputStream is) throws DeserializerException {
		try {
			// The ObjectInputStream constructor reads the stream header, so this blocks until the
			// sender writes it; a bad header becomes a DeserializerException.
			ois = new ObjectInputStream(is) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Names must match exactly. Any other class, including other subclasses, makes
					// readObject fail with InvalidClassException, which getNextMessage reports as
					// a DeserializerException.
					if (!isLogMessageClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in log message stream");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Proxy classes are not accepted in log message stream");
				}
			};
		} catch (IOException e) {
			throw new DeserializerException("Could not create ObjectInputStream", e);
		}
	}

	private static boolean isLogMessageClass(String name) {
		return BeginLogMessage.class.getName().equals(name)
				|| EndLogMessage.class.getName().equals(name)
				|| LogMessage.class.getName().equals(name);
	}

	public LogMessage getNextMessage() throws DeserializerException {
		LogMessage logMessage;
		try {
			logMessage = (LogMessage)ois.readObject();
		} catch (EOFException e) {
			return null;
		} catch (ClassNotFoundException e) {
			throw new DeserializerException("Error reading LogMessage", e);
		} catch (IOException e) {
			throw new DeserializerException("Error reading LogMessage", e);
		}

		// Rebuilding swaps the received id for a local one. A null message, arguments or stack
		// trace becomes an empty string in the LogMessage constructor.
		if (logMessage instanceof BeginLogMessage) { 
			return new BeginLogMessage(IDGenerator.getNextId(),
					logMessage.getThreadID(), logMessage.getTimestamp(),
					logMessage.getCategory(), logMessage.getMessage(),
					logMessage.getArguments(), logMessage.getStackTrace());
		} else if (logMessage instanceof EndLogMessage) {
			return new EndLogMessage(IDGenerator.getNextId(),
					logMessage.getThreadID(), logMessage.getTimestamp(),
					logMessage.getCategory(), logMessage.getMessage(),
					logMessage.getArguments(), logMessage.getStackTrace());
		}
		else throw new DeserializerException("Unknown log message type: " + logMessage.getClass());
	}
}

/*
 * Reads Java-serialized log messages from a stream and returns copies stamped with locally
 * generated IDs. The ObjectInputStream is built once in the constructor, with class resolution
 * limited to the log message types. Each getNextMessage call reads one object, maps end of stream
 * to null and maps read failures to DeserializerException.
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

public class ObjectDeserializer implements Deserializer
{
    private final ObjectInputStream ois;

    /**
     * Building an ObjectInputStream reads the serialization stream header. This constructor
     * therefore blocks until the sender writes that header, and fails with DeserializerException
     * if the header is bad.
     */
    public ObjectDeserializer(InputStream is) throws DeserializerException
    {
        try
        {
            // Only the three log message classes may be resolved, so no other class is ever built
            // from the stream. LogMessage is listed because the superclass descriptor is resolved
            // as well.
            ois = new ObjectInputStream(is)
            {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    if (!isLogMessageClass(desc.getName()))
                    {
                        // Throwing here aborts readObject, and getNextMessage then reports the
                        // failure as a DeserializerException.
                        throw new InvalidClassException(desc.getName(), "Unexpected class in log message stream");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
                {
                    // Dynamic proxy descriptors are refused whatever interfaces they name.
                    throw new InvalidClassException("Proxy classes are not accepted in log message stream");
                }
            };
        }
        catch (IOException e)
        {
            throw new DeserializerException("Could not create ObjectInputStream", e);
        }
    }

    /**
     * Names are compared exactly, so a subclass of these types is rejected.
     */
    private static boolean isLogMessageClass(String name)
    {
        return BeginLogMessage.class.getName().equals(name)
                || EndLogMessage.class.getName().equals(name)
                || LogMessage.class.getName().equals(name);
    }

    public LogMessage getNextMessage() throws DeserializerException
    {
        LogMessage nextMessage;

        try
        {
            nextMessage = (LogMessage) ois.readObject();
        }
        catch (EOFException e)
        {
            // EOF between objects is the normal end of a connection; the caller treats null as no
            // more input.
            return null;
        }
        catch (ClassNotFoundException e)
        {
            throw new DeserializerException("Error reading LogMessage", e);
        }
        catch (IOException e)
        {
            throw new DeserializerException("Error reading LogMessage", e);
        }

        // Create a new message with an ID we generate locally
        if (nextMessage instanceof BeginLogMessage)
        {
            // Each copy takes the next value of the process-wide counter, which is shared with
            // XMLDeserializer. IDs therefore differ across all connections, whatever the sender
            // put in the object.
            return new BeginLogMessage(IDGenerator.getNextId(), nextMessage.getThreadID(), nextMessage.getTimestamp(), nextMessage.getCategory(), nextMessage.getMessage(), nextMessage.getArguments(), nextMessage.getStackTrace());
        }
        else
        {
            if (nextMessage instanceof EndLogMessage)
            {
                return new EndLogMessage(IDGenerator.getNextId(), nextMessage.getThreadID(), nextMessage.getTimestamp(), nextMessage.getCategory(), nextMessage.getMessage(), nextMessage.getArguments(), nextMessage.getStackTrace());
            }
            else
            {
                // Any object that is neither subtype ends here, such as a plain LogMessage if the
                // sender writes one.
                throw new DeserializerException("Unknown log message type: " + nextMessage.getClass());
            }
        }
    }
}

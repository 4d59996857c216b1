package mitaza.loghandler.deserializers;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.Deserializer;
import mitaza.loghandler.DeserializerException;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;

public class ObjectDeserializer implements Deserializer
{
    private final ObjectInputStream ois;

    public ObjectDeserializer(InputStream is) throws DeserializerException
    {
        try
        {
            ois = new ObjectInputStream(is);
        }
        catch (IOException e)
        {
            throw new DeserializerException("Could not create ObjectInputStream", e);
        }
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
                throw new DeserializerException("Unknown log message type: " + nextMessage.getClass());
            }
        }
    }
}

/*
 * A single shared factory that opens a new ObjectDeserializer for each stream. It holds no state,
 * so all of LogServer's reader threads can use the one instance.
 */
package mitaza.loghandler.deserializers;

import java.io.InputStream;

import mitaza.loghandler.Deserializer;
import mitaza.loghandler.DeserializerException;
import mitaza.loghandler.DeserializerFactory;

public class ObjectDeserializerFactory implements DeserializerFactory
{
    private static final ObjectDeserializerFactory INSTANCE = new ObjectDeserializerFactory();

    public static ObjectDeserializerFactory getInstance()
    {
        return INSTANCE;
    }

    private ObjectDeserializerFactory()
    {
    }

    public Deserializer createDeserializer(InputStream is) throws DeserializerException
    {
        return new ObjectDeserializer(is);
    }
}

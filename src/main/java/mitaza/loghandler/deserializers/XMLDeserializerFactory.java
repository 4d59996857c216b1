/*
 * A single shared, stateless factory that gives each stream its own XMLDeserializer, because the
 * parser and its firstMessage flag belong to one connection.
 */
package mitaza.loghandler.deserializers;

import java.io.InputStream;

import mitaza.loghandler.Deserializer;
import mitaza.loghandler.DeserializerException;
import mitaza.loghandler.DeserializerFactory;

public class XMLDeserializerFactory implements DeserializerFactory
{
    private static final XMLDeserializerFactory INSTANCE = new XMLDeserializerFactory();
    
    public static XMLDeserializerFactory getInstance()
    {
        return INSTANCE;
    }

    private XMLDeserializerFactory()
    {
    }

    public Deserializer createDeserializer(InputStream is) throws DeserializerException
    {
        return new XMLDeserializer(is);
    }
}

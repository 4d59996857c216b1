/*
 * Builds a fresh Deserializer for each incoming stream, as LogServer does for every connection.
 */
package mitaza.loghandler;

import java.io.InputStream;

public interface DeserializerFactory
{
    Deserializer createDeserializer(InputStream is) throws DeserializerException;
}

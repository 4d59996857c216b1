/*
 * Checked exception for any failure to set up a deserializer or to decode a message.
 */
package mitaza.loghandler;

public class DeserializerException extends Exception
{
    public DeserializerException(String message, Throwable e)
    {
        super(message, e);
    }

    public DeserializerException(String message)
    {
        super(message);
    }
}

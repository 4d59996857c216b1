/*
 * Reads log messages one at a time from a stream; a null from getNextMessage means the input has
 * ended.
 */
package mitaza.loghandler;

public interface Deserializer
{
    LogMessage getNextMessage() throws DeserializerException;
}

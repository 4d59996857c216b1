package mitaza.loghandler.deserializers;

/**
 * Generates message IDs for log messages read over the network
 */
public final class IDGenerator
{
    private static long id = 0;

    private IDGenerator()
    {
    }

    public static synchronized long getNextId()
    {
        return id++;
    }
}

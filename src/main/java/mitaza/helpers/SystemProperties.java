/*
 * Holds process-wide connection and logging settings in one eagerly created instance reached
 * through getInstance. Its fields are plain and unsynchronized. agentPortNumber and logServerHost
 * have no setters, so they always keep their initial values. The other fields can be changed at
 * any time and are read back as they stand.
 */
package mitaza.helpers;

public class SystemProperties {
    private static final SystemProperties INSTANCE = new SystemProperties();
    private String instrumentPath = "";
    private int agentPortNumber = 4000;
    /**
     * InitializeCommand reads this value through getPortNumber when it is constructed, so a later
     * change affects only commands built afterwards.
     */
    private int portNumber = 4446;
    private String logServerHost = "localhost";
    private String logMessageFormat = "java";
    private String logMessageCharacterSet = "utf-8";

    public static SystemProperties getInstance() {
        return INSTANCE;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public int getAgentPortNumber() {
        return agentPortNumber;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public String getLogServerHost() {
        return logServerHost;
    }

    public void setInstrumentPath(String instrumentPath) {
        this.instrumentPath = instrumentPath;
    }

    public String getInstrumentPath() {
        return instrumentPath;
    }

	public void setLogMessageFormat(String logMessageFormat) {
		this.logMessageFormat = logMessageFormat;
	}

	public String getLogMessageFormat() {
		return logMessageFormat;
	}

	public void setLogMessageCharacterSet(String logMessageCharacterSet) {
		this.logMessageCharacterSet = logMessageCharacterSet;
	}

	public String getLogMessageCharacterSet() {
		return logMessageCharacterSet;
	}
}

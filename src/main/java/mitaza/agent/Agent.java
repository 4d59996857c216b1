package mitaza.agent;

import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.util.StringTokenizer;

import mitaza.agent.impl.AgentServer;
import mitaza.helpers.SystemProperties;
import mitaza.loghandler.LogSender;
import mitaza.loghandler.impl.LogSenderImpl;

/**
 * An agent, that communicates with an instrumentation on the same JVM. It allows the
 * instrumentation to instrument and un-instrument methods. It also sets up a 
 * LogSenderImpl for transmission of LogMessages to the LogServer.
 */
public class Agent extends Thread{

	
	/** static field of a LogSender implementation. */
	public static volatile LogSender sender = new LogSenderImpl();
	
	/**
	 * The premain method is called by the JVM when loading the agent.
	 * 
	 * @param agentArgs
	 *            the agent arguments
	 * @param inst
	 *            an Instrumentation object
	 *            
	 * @throws IOException 
	 * 				if the socket to the logserver cannot be established.
	 */
	public static void premain(String agentArgs, Instrumentation inst) throws IOException {
		System.out.println("MitaZa-agent: '" + agentArgs + ", " + "'" + inst + "'");

		SystemProperties properties = SystemProperties.getInstance();
		int port = properties.getAgentPortNumber();
		int logport = properties.getPortNumber();
		String logserver = properties.getLogServerHost();
		// without agent options the JVM passes null, the defaults are used then
		StringTokenizer tokens = new StringTokenizer(agentArgs == null ? "" : agentArgs, ",");
		while (tokens.hasMoreTokens()) {
			String nextToken = tokens.nextToken();
			int delimiter = nextToken.indexOf(':');
			if (delimiter == -1) {
				System.out.println("Invalid key-value pair: '" + nextToken + "'");
				continue;
			}
			String key = nextToken.substring(0, delimiter);
			String value = nextToken.substring(delimiter + 1);
			System.out.println("Key: '" + key + "', value: '" + value + "'");

			if (key.equals("port")) {
				port = Integer.parseInt(value);
			} else if (key.equals("logport")) {
				logport = Integer.parseInt(value);
			} else if (key.equals("logserver")) {
				logserver = value;
			} else {
				System.out.println("Unknown key: '" + key + "' with value '" + value + "'");
			}
		}
		
		sender.setPort(logport);
		sender.setRemoteHost(logserver);
		sender.connect();
		AgentServer agentServer = new AgentServer(port, inst);
		agentServer.start();
	}
}

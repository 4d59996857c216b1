/*
 * Static entry point for sending begin and end log messages. When the system property
 * MitaZa.LogEnabled is true, class initialization creates a LogSender, applies the optional port
 * and host properties and connects; otherwise every call returns without sending.
 */
package mitaza;

import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;
import mitaza.loghandler.LogSender;
import mitaza.loghandler.impl.LogSenderImpl;

public class MonsterLogger {

	private static final String ENABLED = "MitaZa.LogEnabled";

	private static final String SENDER_PORT = "MitaZa.Port";

	private static final String HOST_NAME = "MitaZa.HostName";

	private static LogSender sender;

	/**
	 * Declared before the static block so that its value is already set when the block runs, since
	 * static initializers execute in textual order.
	 */
	private static final boolean enabled = Boolean.parseBoolean(System.getProperty(ENABLED, "false"));

	static {

		if (enabled) {
			sender = new LogSenderImpl();

			String port = System.getProperty(SENDER_PORT);
			if (port != null) {
				// A non-numeric port makes parseInt throw, which fails class initialization.
				sender.setPort(Integer.parseInt(port));
			}

			String host = System.getProperty(HOST_NAME);
			if (host != null) {
				sender.setRemoteHost(host);
			}

			sender.connect();
		} else {
			sender = null;
		}
	}


	public static boolean isLogEnabled() {
		return enabled;
	}

	public static void begin(String category, String message) {
		begin(category, message, null);
	}

	public static void begin(String category, String message, String arguments) {
		// The guard is needed because sender stays null when logging is disabled.
		if (enabled) {
			LogMessage logMessage = new BeginLogMessage(category, message, arguments);
			sender.sendLogMessage(logMessage);
		}
	}

	public static void end(String category, String message) {
		end(category, message, null);
	}

	public static void end(String category, String message, String arguments) {
		if (enabled) {
			LogMessage logMessage = new EndLogMessage(category, message, arguments);
			sender.sendLogMessage(logMessage);
		}
	}



}

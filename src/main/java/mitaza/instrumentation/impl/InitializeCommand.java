/*
 * Carries the local host's address and the configured port inside a serializable command. Its
 * execute method opens a LogSenderImpl connection to that address and stores the sender in
 * Agent.sender. Both values are fixed when the command is built, so execute uses the address of
 * the machine that created it, wherever it runs.
 */
package mitaza.instrumentation.impl;

import java.io.Serializable;
import java.lang.instrument.Instrumentation;
import java.net.InetAddress;
import java.net.UnknownHostException;

import mitaza.agent.Agent;
import mitaza.agent.AgentCommand;
import mitaza.helpers.SystemProperties;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.loghandler.LogSender;
import mitaza.loghandler.impl.LogSenderImpl;

public class InitializeCommand implements AgentCommand, Serializable {
	private final String hostName;
    private final int port;

    public InitializeCommand() throws InstrumentationException {
        // Read once from SystemProperties; changing the port later does not affect an existing
        // command.
        this.port = SystemProperties.getInstance().getPortNumber();
        
        // getHostAddress gives a textual IP address, not a host name, so the receiver needs no
        // name lookup.
        try { this.hostName = InetAddress.getLocalHost().getHostAddress(); }
        catch (UnknownHostException e) {
            throw new InstrumentationException("Problems finding host name", e);
        }
    }

    public void execute(Instrumentation inst) {
        LogSender sender = new LogSenderImpl();

        sender.setRemoteHost(hostName);
        sender.setPort(port);
        sender.connect();

        // Each execution replaces the static Agent.sender with the newly connected sender.
        Agent.sender = sender;
    }

    @Override
    public String toString() {
        return "InitializeCommand[" + hostName + "," + port + "]";
    }
}

/*
 * Carries the sender's local host address and configured port to the agent, where execute starts a
 * log sender that connects back to them.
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

  /**
   * Both values are fixed when the command is built on the sending side, then serialized with it.
   */
  public InitializeCommand() throws InstrumentationException {
    this.port = SystemProperties.getInstance().getPortNumber();
    try {
      this.hostName = InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      throw new InstrumentationException("Problems finding host name", e);
    }
  }

  @Override
  public void execute(Instrumentation inst) {
    LogSender sender = new LogSenderImpl();
    sender.setRemoteHost(hostName);
    sender.setPort(port);
    sender.connect();
    // The connected sender is published through the static Agent.sender field.
    Agent.sender = sender;
  }

  @Override
  public String toString() {
    return "InitializeCommand[" + hostName + "," + port + "]";
  }
}

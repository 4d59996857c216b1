package mitaza.agent.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.instrument.Instrumentation;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import mitaza.agent.AgentCommand;

/****
 * 
 * This is the server providing the order-transfer-mechanism for the agent.
 * Simply speaking: This is the implementation of the server, which listens for a client who will 
 * send an AgentCommand which is executed with the agent's Instrumentation. 
 *
 */
public class AgentServer extends Thread {

	/** The ServerSocket. */
	private final ServerSocket serverSocket;
	
	/** The Instrumentation. */
	private final Instrumentation instrumentation;

	public AgentServer(int port, Instrumentation instrumentation) throws IOException {
		super();
		this.setDaemon(true);
		serverSocket = new ServerSocket(port);
		this.instrumentation = instrumentation;
	}

	@Override
	public void run() {
		while (true) {
			try {
				System.out.println("Waiting for a connection");
				Socket client = serverSocket.accept();
				System.out.println("Got a connection from "+client.getInetAddress().getHostName());
				ObjectInputStream ois = null;
				AgentCommand command = null;
				try {
					ois = new CommandInputStream(client.getInputStream());
					command = (AgentCommand)ois.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException | ClassCastException e) {
					// A client that breaks off or sends no command does not stop the server.
					e.printStackTrace();
					continue;
				} finally{
					if (ois != null) {
						ois.close();
					}
					client.close();
				}
				try {
					command.execute(instrumentation);
				} catch (Exception e) {
					System.out.println("Exception while executing command");
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Builds only agent commands, and the map and byte arrays that carry a command's class bytes,
	 * from the stream; any other class fails the read before an instance is made.
	 */
	private static class CommandInputStream extends ObjectInputStream {

		CommandInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			Class<?> resolved = super.resolveClass(desc);
			if (!AgentCommand.class.isAssignableFrom(resolved) && resolved != HashMap.class && resolved != byte[].class) {
				throw new InvalidClassException(desc.getName(), "Unexpected class in agent command");
			}
			return resolved;
		}

		@Override
		protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
			throw new InvalidClassException("Proxy classes are not accepted in agent command");
		}
	}
}

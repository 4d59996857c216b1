package mitaza.agent.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.instrument.Instrumentation;
import java.net.ServerSocket;
import java.net.Socket;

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

	public AgentServer(int port, Instrumentation instrumemtation) throws IOException {
		super();
		this.setDaemon(true);
		serverSocket = new ServerSocket(port);
		instrumentation = instrumemtation;
	}

	@Override
	public void run() {
		while (true) {
			try {
				System.out.println("Waiting for a connection");
				Socket client = serverSocket.accept();
				System.out.println("Got a connection from "+client.getInetAddress().getHostName());
				ObjectInputStream ois = new ObjectInputStream(client.getInputStream());
				AgentCommand methodOrders = null;
				try {
					methodOrders = (AgentCommand)ois.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally{
					ois.close();
					client.close();
				}
				try {
					methodOrders.execute(instrumentation);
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
}

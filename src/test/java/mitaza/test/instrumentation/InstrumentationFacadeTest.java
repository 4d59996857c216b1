package mitaza.test.instrumentation;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import junit.framework.TestCase;

import org.easymock.Capture;
import org.easymock.CaptureType;
import org.easymock.EasyMock;

import mitaza.agent.Agent;
import mitaza.agent.impl.AgentServer;
import mitaza.helpers.SystemProperties;
import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.instrumentation.settings.ClassSetting;
import mitaza.instrumentation.settings.PackageSetting;
import mitaza.loghandler.LogMessage;
import mitaza.loghandler.LogSender;

/**
 * Runs updates through a real AgentServer whose Instrumentation records the bytes ClassToInspect is
 * redefined with, then loads those bytes and checks which calls log.
 */
public class InstrumentationFacadeTest extends TestCase {
	private static final String CLASS = "mitaza.test.instrumentation.ClassToInspect";

	/** Bytes of each redefinition of ClassToInspect, written by the agent's thread. */
	private static final BlockingQueue<byte[]> redefined = new LinkedBlockingQueue<byte[]>();
	/** The server cannot be stopped and keeps its port, so all tests share one. */
	private static int agentPort;

	private InstrumentationFacade facade;

	protected void setUp() throws Exception {
		SystemProperties.getInstance().setInstrumentPath("target/test-classes");
		if (agentPort == 0) {
			final Instrumentation instrumentation = (Instrumentation)Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] {Instrumentation.class}, (proxy, method, args) -> {
				if (method.getName().equals("getAllLoadedClasses")) {
					return new Class<?>[] {ClassToInspect.class};
				}
				for (final ClassDefinition definition : (ClassDefinition[])args[0]) {
					redefined.add(definition.getDefinitionClassFile());
				}
				return null;
			});
			final ServerSocket probe = new ServerSocket(0);
			final int port = probe.getLocalPort();
			probe.close();
			new AgentServer(port, instrumentation).start();
			agentPort = port;
		}
		facade = new InstrumentationFacade();
		facade.setHostName("localhost");
		facade.setPort(agentPort);
	}

	public void testUpdateInstrumentsAndRestores() throws Exception {
		final PackageSetting setting = new PackageSetting("mitaza.test.instrumentation",
				PackageSetting.Instrumentation.specify, "", "method1");
		facade.putPackageSetting(setting);
		assertEquals(logged("method1"), invoke(update()));
		assertNull("Unchanged settings must send nothing", update());

		facade.removeSettings(Collections.singleton(setting));
		final byte[] bytes = update();
		assertTrue("The original bytes must be sent",
				Arrays.equals(facade.findClasses(CLASS).iterator().next().getBytes(), bytes));
		assertEquals(logged(), invoke(bytes));
	}

	public void testNearestSettingChoosesMethods() throws Exception {
		// A package setting covers its subpackages; the class pattern must match the whole short name
		facade.putPackageSetting(new PackageSetting("mitaza.test", PackageSetting.Instrumentation.specify,
				"ClassTo", ""));
		assertNull("No method is instrumented", update());
		facade.putPackageSetting(new PackageSetting("mitaza.test", PackageSetting.Instrumentation.specify,
				"ClassToInspect", ""));
		assertEquals(logged("method1", "<init>", "method2"), invoke(update()));
		// The nearer package setting wins
		facade.putPackageSetting(new PackageSetting("mitaza.test.instrumentation",
				PackageSetting.Instrumentation.specify, "", "method2"));
		assertEquals(logged("method2"), invoke(update()));
		// A class setting beats its package's setting
		facade.putClassSetting(new ClassSetting(facade.findClasses(CLASS).iterator().next(),
				ClassSetting.Instrumentation.specify, "method1"));
		assertEquals(logged("method1"), invoke(update()));
		// Exclude instruments nothing, so the original bytes come back
		facade.putClassSetting(new ClassSetting(facade.findClasses(CLASS).iterator().next(),
				ClassSetting.Instrumentation.exclude, ""));
		assertEquals(logged(), invoke(update()));
	}

	public void testAgentServerOutlivesClientsWithoutCommand() throws Exception {
		// A client that sends an object of another class, then one that sends no object stream
		final ByteArrayOutputStream date = new ByteArrayOutputStream();
		new ObjectOutputStream(date).writeObject(new Date(0));
		final Socket other = new Socket("localhost", agentPort);
		other.getOutputStream().write(date.toByteArray());
		other.close();
		final Socket garbage = new Socket("localhost", agentPort);
		garbage.getOutputStream().write("no command".getBytes());
		garbage.close();

		facade.putPackageSetting(new PackageSetting("mitaza.test.instrumentation",
				PackageSetting.Instrumentation.specify, "", "method2"));
		assertEquals(logged("method2"), invoke(update()));
	}

	public void testUpdateWithoutAgentFails() throws Exception {
		final ServerSocket probe = new ServerSocket(0);
		facade.setPort(probe.getLocalPort());
		probe.close();
		try {
			facade.updateInstrumentation();
			fail("Nothing listens on the port, the update must fail");
		} catch (InstrumentationException expected) {
		}
	}

	/**
	 * Updates and waits until the agent ran the InitializeCommand, which follows the
	 * TransformCommand. Returns the bytes ClassToInspect was redefined with, or null.
	 */
	private byte[] update() throws Exception {
		redefined.clear();
		final LogSender previous = Agent.sender;
		facade.updateInstrumentation();
		for (int i = 0; i < 500 && Agent.sender == previous; i++) {
			Thread.sleep(10);
		}
		assertNotSame("The agent did not run the InitializeCommand", previous, Agent.sender);
		Agent.sender.close();
		return redefined.poll();
	}

	/**
	 * Loads the bytes in a new class loader, calls method1, the constructor and method2, and
	 * returns the messages sent as "type category message".
	 */
	private List<String> invoke(final byte[] bytes) throws Exception {
		assertNotNull("ClassToInspect was not redefined", bytes);
		final Class<?> type = new ClassLoader(getClass().getClassLoader()) {
			Class<?> define() {
				return defineClass(CLASS, bytes, 0, bytes.length);
			}
		}.define();
		final Capture<LogMessage> sent = Capture.newInstance(CaptureType.ALL);
		final LogSender sender = EasyMock.createNiceMock(LogSender.class);
		sender.sendLogMessage(EasyMock.capture(sent));
		EasyMock.expectLastCall().anyTimes();
		EasyMock.replay(sender);
		Agent.sender = sender;

		type.getMethod("method1", String.class).invoke(null, "a");
		type.getMethod("method2", int.class).invoke(type.getConstructor().newInstance(), 2);
		final List<String> result = new ArrayList<String>();
		for (final LogMessage message : sent.getValues()) {
			result.add(message.getClass().getSimpleName() + " " + message.getCategory() + " "
					+ message.getMessage());
		}
		return result;
	}

	/** The messages that one call of each given method sends, in order. */
	private static List<String> logged(final String... methods) {
		final List<String> result = new ArrayList<String>();
		for (final String method : methods) {
			result.add("BeginLogMessage " + CLASS + " " + method);
			result.add("EndLogMessage " + CLASS + " " + method);
		}
		return result;
	}
}

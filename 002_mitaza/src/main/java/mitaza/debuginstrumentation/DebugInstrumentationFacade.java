package mitaza.debuginstrumentation;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.MethodEntryRequest;
import com.sun.jdi.request.MethodExitRequest;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import mitaza.agent.AgentCommand;
import mitaza.debuginstrumentation.notifier.MethodNotifier;
import mitaza.debuginstrumentation.notifier.impl.MethodNotifierImpl;
import mitaza.helpers.SetMap;
import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.InstrumentationListener;
import mitaza.instrumentation.MethodDefinition;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.instrumentation.impl.MethodFinder;
import mitaza.instrumentation.settings.ClassSetting;
import mitaza.instrumentation.settings.PackageSetting;
import mitaza.instrumentation.settings.Setting;

/**
 * This is the most general interface for instrumenting running Methods
 * through the debug interface of a remote JVM.
 * 
 * It keeps the package and class settings, the instrumented methods per
 * class and the classes whose instrumentation is not yet synchronized, and
 * notifies its listeners of added and removed settings.
 * 
 */
public class DebugInstrumentationFacade {

	/** The classlogger. */
	private static final Logger logger = Logger.getLogger(DebugInstrumentationFacade.class);

	/** The host name of the JVM with the class files to be changed. */
	private String hostName;

	/** The port. The port for the JVM with the class files to be changed. */
	private int port;

	/**
	 * The Collection of every ClassDefinition, whose instrumentation has
	 * changed. Every time a method is instrumented or un-instrumented, the
	 * method's class (as a ClassDefinition) is added to this set.
	 */
	private Set<ClassDefinition> unsynchronizedClasses;

	/** The methods, which are instrumented at the instant of observation. */
	private SetMap<ClassDefinition, MethodDefinition> instrumentedMethods;

	/** Settings of the whole packages of instrumentation. */
	private final Map<String, PackageSetting> packageSettings;

	/** Settings of whole classes of instrumentation. */
	private final Map<String, ClassSetting> classSettings;

	/**
	 * The listeners of this facade.
	 */
	private final Set<InstrumentationListener> listeners;

	/**
	 * the VirtualMachine which provides the running client.
	 */
	private VirtualMachine machine;


	/**
	 * The constructor, which sets default values of host, port, etc.
	 */
	public DebugInstrumentationFacade() {
		logger.debug("constructor()");
		hostName = "localhost";
		port = 8000;
		unsynchronizedClasses = new HashSet<ClassDefinition>();
		instrumentedMethods = new SetMap<ClassDefinition, MethodDefinition>();
		packageSettings = new HashMap<String, PackageSetting>();
		classSettings = new HashMap<String, ClassSetting>();
		listeners = new HashSet<InstrumentationListener>();
	}

	/**
	 * Returns the ClassSetting corresponding to the fullClassName.
	 * 
	 * @param fullClassName
	 *            The fully qualified class name.
	 * 
	 * @return the corresponding ClassSetting or null, if there is none
	 */
	public ClassSetting getClassSetting(String fullClassName) {
		logger.debug("getClassSetting(" + fullClassName + ")");
		return classSettings.get(fullClassName);
	}

	/**
	 * Returns the PackageSetting corresponding to the packageName.
	 * 
	 * @param packageName
	 *            the fully qualified package name
	 * 
	 * @return the corresponding PackageSetting or null, if there is none
	 */
	public PackageSetting getPackageSetting(String packageName) {
		logger.debug("getPackageSetting(" + packageName + ")");
		return packageSettings.get(packageName);
	}

	/**
	 * Adds a ClassSetting to this facade. If a setting for the class already
	 * exists, the formerly defined setting is replaced and the listeners are
	 * notified of its removal.
	 * 
	 * @param classSetting
	 */
	public void putClassSetting(ClassSetting classSetting) {
		logger.debug("putClassSetting(" + classSetting + ")");
		Setting previousSetting = getClassSetting(classSetting.getClassDefinition().getFullName());
		if (previousSetting != null) {
			classSettings.remove(classSetting.getClassDefinition().getFullName());
			notifySettingsRemoved(Collections.singleton(previousSetting));
		}
		classSettings.put(classSetting.getClassDefinition().getFullName(), classSetting);
		notifySettingsAdded(Collections.singleton(classSetting));
	}

	/**
	 * Adds a PackageSetting to this facade. If a setting for the package
	 * already exists, the formerly defined setting is replaced and the
	 * listeners are notified of its removal.
	 * 
	 * @param packageSetting
	 */
	public void putPackageSetting(PackageSetting packageSetting) {
		logger.debug("putPackageSetting(" + packageSetting + ")");
		Setting previousSetting = getPackageSetting(packageSetting.getPackageName());
		if (previousSetting != null) {
			packageSettings.remove(packageSetting.getPackageName());
			notifySettingsRemoved(Collections.singleton(previousSetting));
		}
		packageSettings.put(packageSetting.getPackageName(), packageSetting);
		notifySettingsAdded(Collections.singleton(packageSetting));
	}

	/**
	 * Removes the given settings and notifies the listeners.
	 * 
	 * @param removedSettings
	 */
	public void removeSettings(Set<Setting> removedSettings) {
		logger.debug("removeSettings(" + removedSettings + ")");
		for (Setting setting : removedSettings) {
			if (setting instanceof ClassSetting) {
				classSettings.remove(((ClassSetting) setting).getClassDefinition().getFullName());
			} else if (setting instanceof PackageSetting) {
				packageSettings.remove(((PackageSetting) setting).getPackageName());
			} else {
				throw new IllegalArgumentException("Unknown setting type: " + setting);
			}
		}
		notifySettingsRemoved(removedSettings);
	}

	/**
	 * Adds a listener to the Facade.
	 * 
	 * @param listener
	 */
	public void addListener(InstrumentationListener listener) {
		logger.debug("addListener(" + listener + ")");
		listeners.add(listener);
	}

	/**
	 * Removes a listener from the Facade.
	 * 
	 * @param listener
	 */
	public void removeListener(InstrumentationListener listener) {
		logger.debug("removeListener(" + listener + ")");
		listeners.remove(listener);
	}

	/**
	 * Sets the host name of the client instrumentation agent.
	 * 
	 * @param hostName
	 */
	public void setHostName(String hostName) {
		logger.debug("setHostName(" + hostName + ")");
		this.hostName = hostName;
	}

	/**
	 * Sets the port of the client instrumentation agent.
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		logger.debug("setPort(" + port + ")");
		this.port = port;
	}

	/**
	 * GETTER.
	 * 
	 * @return the host name of the client instrumentation agent.
	 */
	public String getHostName() {
		logger.debug("getHostName()");
		return hostName;
	}

	/**
	 * GETTER.
	 * 
	 * @return the port of the client instrumentation agent.
	 */
	public int getPort() {
		logger.debug("getPort()");
		return port;
	}

	/**
	 * Search for a class by name.
	 * 
	 * @param searchString
	 *            the name or substring of the class to be searched for.
	 * 
	 * @return a Collection of the matching ClassDefinitions.
	 */
	public Collection<ClassDefinition> findClasses(String searchString) {
		logger.debug("findClasses(" + searchString + ")");
		return MethodFinder.getInstance().doSearch(searchString);
	}

	/**
	 * Connects to the remote VM if necessary and registers method entry and
	 * exit requests, whose events are handled by a MethodHandler.
	 * 
	 * @throws InstrumentationException
	 */
	public void updateInstrumentation() throws InstrumentationException {
		logger.debug("updateInstrumentation()");
		if(machine==null || !Bootstrap.virtualMachineManager().connectedVirtualMachines().contains(machine)){
			initializeInstrumentation();
		} else {
			// The requests and the handler for this VM are in place already; a second set would
			// report every method event twice.
			return;
		}
		
		MethodEntryRequest entryRequest = machine.eventRequestManager().createMethodEntryRequest();
		entryRequest.addClassFilter("ixbelio.LogGeneratorWithoutInstrumentation");
		entryRequest.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
		entryRequest.setEnabled(true);
		MethodExitRequest exitRequest = machine.eventRequestManager().createMethodExitRequest();
		exitRequest.addClassFilter("ixbelio.LogGeneratorWithoutInstrumentation");
		exitRequest.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
		exitRequest.setEnabled(true);
		
		MethodNotifier notifier = new MethodNotifierImpl();
		new MethodHandler(notifier,machine.eventQueue());
	}

	/**
	 * Attaches to the remote VM on port 8000 through each of the available
	 * attaching connectors.
	 * 
	 * @throws InstrumentationException
	 */
	public void initializeInstrumentation() throws InstrumentationException {
		machine = null;
		Exception cause = null;
		List list = Bootstrap.virtualMachineManager().attachingConnectors();
		for(Iterator it = list.iterator();it.hasNext();){
			Connector connector = (Connector)it.next();
			Map arguments = connector.defaultArguments();
			Connector.Argument portArgument = (Connector.Argument) arguments.get("port");
			// Connectors without a port, such as process attach, are passed over.
			if (portArgument == null) {
				continue;
			}
			portArgument.setValue("8000");
			AttachingConnector attachingConnector = (AttachingConnector)connector;
			System.out.println(arguments);
			try {
				machine = attachingConnector.attach(arguments);
			} catch (IOException e) {
					e.printStackTrace();
					cause = e;
				} catch (IllegalConnectorArgumentsException e) {
				e.printStackTrace();
				cause = e;
			}
		}
		if (machine == null) {
			throw new InstrumentationException("Could not attach to a VM on port 8000", cause);
		}
	}

	/**
	 * Helper method to add an instrumented method.
	 * 
	 * @param methodDefinition
	 */
	private void addInstrumentedMethod(MethodDefinition methodDefinition) {
		logger.debug("addInstrumentedMethod(" + methodDefinition + ")");
		ClassDefinition classDefinition = methodDefinition.getClassDefinition();
		Set<MethodDefinition> methodsInstrumentedInClass = instrumentedMethods
				.get(classDefinition);
		if (!methodsInstrumentedInClass.contains(methodDefinition)) {
			unsynchronizedClasses.add(classDefinition);
			instrumentedMethods.put(classDefinition, methodDefinition);
		}
	}

	/**
	 * Helper method to remove an instrumented method.
	 * 
	 * @param methodDefinition
	 */
	private void removeInstrumentedMethod(MethodDefinition methodDefinition) {
		logger.debug("removeInstrumentedMethod(" + methodDefinition + ")");
		ClassDefinition classDefinition = methodDefinition.getClassDefinition();
		Set<MethodDefinition> methodsInstrumentedInClass = instrumentedMethods
				.get(classDefinition);
		if (methodsInstrumentedInClass.contains(methodDefinition)) {
			unsynchronizedClasses.add(classDefinition);
			instrumentedMethods.removeValue(classDefinition, methodDefinition);

		}
	}

	/**
	 * Searches for the nearest setting: first the class, then the enclosing
	 * packages from the innermost outwards.
	 * 
	 * @param method
	 *            the method definition to be searched for.
	 * @return the most specific Setting, or null if there is none.
	 */
	private Setting getNearestSetting(MethodDefinition method) {
		String path = method.getClassDefinition().getFullName();
		if (classSettings.containsKey(path)) {
			return classSettings.get(path);
		}
		while (true) {
			int separator = path.lastIndexOf('.');
			if (separator == -1) {
				// no valid settings found
				return null;
			}
			path = path.substring(0, separator);
			// check for package settings on the new Path
			if (packageSettings.containsKey(path)) {
				return packageSettings.get(path);
			}
		}

	}

	/**
	 * Helper Method which notifies all the listeners of added Settings.
	 * 
	 * @param addedSettings
	 */
	private void notifySettingsAdded(Set<Setting> addedSettings) {
		logger.debug("notifySettingsAdded(" + addedSettings + ")");
		for (InstrumentationListener listener : listeners) {
			listener.settingsAdded(addedSettings);
		}
	}

	/**
	 * Helper Method which notifies all the listeners of removed Settings.
	 * 
	 * @param removedSettings
	 * 
	 */
	private void notifySettingsRemoved(Set<Setting> removedSettings) {
		logger.debug("notifySettingsRemoved(" + removedSettings + ")");
		for (InstrumentationListener listener : listeners) {
			listener.settingsRemoved(removedSettings);
		}
	}

	/**
	 * Helper method which sends an agentCommand to a JVMAgent.
	 * 
	 * @param agentCommand
	 *            the AgentCommand which is sent.
	 */
	private void sendAgentCommand(AgentCommand agentCommand) throws InstrumentationException {
		ObjectOutputStream objectOutputStream = null;
		try {
			InetAddress addr;
			addr = InetAddress.getByName(hostName);
			Socket socket = new Socket(addr, port);
			try {
				objectOutputStream = new ObjectOutputStream(socket.getOutputStream());
			} finally {
				// Without a stream the finally block below has nothing to close the socket with.
				if (objectOutputStream == null) {
					socket.close();
				}
			}
			objectOutputStream.writeObject(agentCommand);
			objectOutputStream.flush();

		} catch (UnknownHostException e) {
			throw new InstrumentationException("Problems sending agent command " + agentCommand + " to host "
					+ hostName + ", port " + port, e);
		} catch (IOException e) {
			throw new InstrumentationException("Problems sending agent command " + agentCommand + " to host "
					+ hostName + ", port " + port, e);
		} finally {
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					throw new InstrumentationException("Problems closing ObjectOutputStream while sending agent command "
							+ agentCommand + " on host " + hostName + ", port " + port, e);
				}
			}
		}
	}
}

/*
 * Keeps per-class and per-package instrumentation settings and turns them into bytecode updates
 * sent over a socket. Callers put or remove settings, and each change is reported to the
 * registered listeners. updateInstrumentation walks every method of the classes returned by
 * findClasses and picks the closest setting for each method. It records in instrumentedMethods
 * which methods are on, and classes whose set changed collect in unsynchronizedClasses. Those
 * classes are packed into one TransformCommand, followed by an InitializeCommand, each sent on its
 * own connection to hostName and port. The instance holds plain collections with no locking.
 */
package mitaza.instrumentation;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import mitaza.agent.AgentCommand;
import mitaza.helpers.SetMap;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.instrumentation.impl.InitializeCommand;
import mitaza.instrumentation.impl.MethodFinder;
import mitaza.instrumentation.impl.TransformCommand;
import mitaza.instrumentation.impl.transform.Transform;
import mitaza.instrumentation.settings.ClassSetting;
import mitaza.instrumentation.settings.PackageSetting;
import mitaza.instrumentation.settings.Setting;

public class InstrumentationFacade {
	private static final Logger logger = Logger.getLogger(InstrumentationFacade.class);

	private String hostName;
	private int port;

	/**
	 * Classes whose instrumented-method set changed since the last successful update, and so must
	 * be resent. Membership relies on ClassDefinition equals and hashCode.
	 */
	private Set<ClassDefinition> unsynchronizedClasses;
	/**
	 * Per class, the methods currently instrumented. updateInstrumentation compares against it to
	 * detect changes.
	 */
	private SetMap<ClassDefinition, MethodDefinition> instrumentedMethods;
	
	/**
	 * Keyed by package name, with classSettings keyed by full class name. Each key holds at most
	 * one setting, so putting another replaces the old one.
	 */
	private final Map<String, PackageSetting> packageSettings;
	private final Map<String, ClassSetting> classSettings;
	
	/**
	 * A HashSet, so adding an equal listener twice has no effect, and notification order is
	 * unspecified.
	 */
	private final Set<InstrumentationListener> listeners;

	public InstrumentationFacade() {
		logger.debug("constructor()");

		// Defaults used until setHostName or setPort is called; sendAgentCommand reads both on
		// every send.
		hostName = "localhost";
		port = 4000;

		unsynchronizedClasses = new HashSet<ClassDefinition>();
		instrumentedMethods = new SetMap<ClassDefinition, MethodDefinition>();
		
		packageSettings = new HashMap<String, PackageSetting>();
		classSettings = new HashMap<String, ClassSetting>();
		
		listeners = new HashSet<InstrumentationListener>();
	}
	
	public ClassSetting getClassSetting(final String fullClassName) {
		logger.debug("getClassSetting(" + fullClassName + ")");
		return classSettings.get(fullClassName);
	}
	
	public PackageSetting getPackageSetting(final String packageName) {
		logger.debug("getPackageSetting(" + packageName + ")");
		return packageSettings.get(packageName);
	}
	
	public void putClassSetting(final ClassSetting classSetting) {
		logger.debug("putClassSetting(" + classSetting + ")");
		
		final Setting previousSetting = getClassSetting(classSetting.getClassDefinition().getFullName());
		// On replacement, listeners first get the old setting as removed and then the new one as
		// added. They never see both stored under one name at once.
		if (previousSetting != null) {
			classSettings.remove(classSetting.getClassDefinition().getFullName());
			notifySettingsRemoved(Collections.singleton(previousSetting));
		}
		
		classSettings.put(classSetting.getClassDefinition().getFullName(), classSetting);
		notifySettingsAdded(Collections.<Setting>singleton(classSetting));
	}
	
	public void putPackageSetting(final PackageSetting packageSetting) {
		logger.debug("putPackageSetting(" + packageSetting + ")");
		
		final Setting previousSetting = getPackageSetting(packageSetting.getPackageName());
		if (previousSetting != null) {
			packageSettings.remove(packageSetting.getPackageName());
			notifySettingsRemoved(Collections.singleton(previousSetting));
		}
		
		packageSettings.put(packageSetting.getPackageName(), packageSetting);
		notifySettingsAdded(Collections.<Setting>singleton(packageSetting));
	}
	
	public void removeSettings(final Set<Setting> removedSettings) {
		logger.debug("removeSettings(" + removedSettings + ")");
		
		// Removal goes by key, so whatever setting is stored under that class or package name is
		// dropped, even if it is a different object from the one passed in.
		for (final Setting setting : removedSettings) {
			if (setting instanceof ClassSetting) {
				classSettings.remove(((ClassSetting)setting).getClassDefinition().getFullName());
			} else if (setting instanceof PackageSetting) {
				packageSettings.remove(((PackageSetting)setting).getPackageName());
			} else {
				// A setting of another type throws here. Entries handled before it stay removed,
				// and no listener is notified for any of them.
				throw new IllegalArgumentException("Unknown setting type: " + setting);
			}
		}
		
		// Listeners receive the whole given set, including entries that were not stored.
		notifySettingsRemoved(removedSettings);
	}
	
	public void addListener(final InstrumentationListener listener) {
		logger.debug("addListener(" + listener + ")");
		listeners.add(listener);
	}
	
	public void removeListener(final InstrumentationListener listener) {
		logger.debug("removeListener(" + listener + ")");
		listeners.remove(listener);
	}
	
	public void setHostName(final String hostName) {
		logger.debug("setHostName(" + hostName + ")");
		this.hostName = hostName;
	}

	public void setPort(final int port) {
		logger.debug("setPort(" + port + ")");
		this.port = port;
	}

	public String getHostName() {
		logger.debug("getHostName()");
		return hostName;
	}

	public int getPort() {
		logger.debug("getPort()");
		return port;
	}

	public Collection<ClassDefinition> findClasses(final String searchString) {
		logger.debug("findClasses(" + searchString + ")");
		return MethodFinder.getInstance().doSearch(searchString);
	}
	
    /**
     * unsynchronizedClasses is cleared only after both commands are sent. If either send throws,
     * the pending classes stay marked and are resent on the next call. A TransformCommand is sent
     * even when no class changed.
     */
    public void updateInstrumentation() throws InstrumentationException {
    	logger.debug("updateInstrumentation()");
    	
        // Find all classes
        Collection<ClassDefinition> classes = findClasses("");
        for (ClassDefinition classDefinition : classes) {
            // Find all methods for that class
            List<MethodDefinition> methods = classDefinition.getMethods();

            // Now actually process the methods
        	for (MethodDefinition methodDefinition : methods) {
        		// A class setting wins over any package setting. Without any setting, the method
        		// is treated as not instrumented.
        		final Setting nearestSetting = getNearestSetting(methodDefinition);
        		if (nearestSetting != null && nearestSetting.isInstrumentationEnabled(methodDefinition)) {
        			addInstrumentedMethod(methodDefinition);
        		} else {
        			removeInstrumentedMethod(methodDefinition);
        		}
        	}
        }

        // Construct the command
        TransformCommand transformCommand = new TransformCommand();

        // Process all classes that have new or removed instrumentations
        for (ClassDefinition classDefinition : unsynchronizedClasses) {
            byte[] transformedBytecode;

            // If we no longer instrument any methods, just load the original bytecode
            Set<MethodDefinition> methodsToInstrument = instrumentedMethods.get(classDefinition);
            if (methodsToInstrument.isEmpty()) {
                transformedBytecode = classDefinition.getBytes();
            }
            // Otherwise transform the bytecode
            else {
                // Only the methods still instrumented are passed. When none remain, the original
                // bytes above are sent instead, which undoes earlier instrumentation of that
                // class.
                transformedBytecode = Transform.transformMethods(methodsToInstrument);
            }

            transformCommand.addInstrumentation(classDefinition, transformedBytecode);
        }

        // Send the command
        sendAgentCommand(transformCommand);

        // Initialize instrumentation
        initializeInstrumentation();

        // No classes are unsynchronized any more
        unsynchronizedClasses.clear();
    }

    public void initializeInstrumentation() throws InstrumentationException {
    	// Building the command can itself throw when the local host address cannot be resolved,
    	// before anything is sent.
    	InitializeCommand initializeCommand = new InitializeCommand();
        sendAgentCommand(initializeCommand);
    }

    private void addInstrumentedMethod(MethodDefinition methodDefinition) {
    	logger.debug("addInstrumentedMethod(" + methodDefinition + ")");
        ClassDefinition classDefinition = methodDefinition.getClassDefinition();

        // Add to map
        Set<MethodDefinition> methodsInstrumentedInClass = instrumentedMethods.get(classDefinition);
        // A class is marked for resending only when the method's membership actually changes.
        // Classes left as they were are not retransformed on each update.
        if (!methodsInstrumentedInClass.contains(methodDefinition)) {
            unsynchronizedClasses.add(classDefinition);
            instrumentedMethods.put(classDefinition, methodDefinition);
        }
    }

    private void removeInstrumentedMethod(MethodDefinition methodDefinition) {
    	logger.debug("removeInstrumentedMethod(" + methodDefinition + ")");
        ClassDefinition classDefinition = methodDefinition.getClassDefinition();

        // Remove from the map
        Set<MethodDefinition> methodsInstrumentedInClass = instrumentedMethods.get(classDefinition);
        // Mirrors addInstrumentedMethod: a method that was not instrumented causes no change and
        // leaves the class unmarked.
        if (methodsInstrumentedInClass.contains(methodDefinition)) {
            unsynchronizedClasses.add(classDefinition);
            instrumentedMethods.removeValue(classDefinition, methodDefinition);
        }
    }

    private Setting getNearestSetting(final MethodDefinition method) {
    	// Tries the full class name first, then strips one trailing segment per pass. For "a.b.C"
    	// it checks class "a.b.C", then packages "a.b" and "a", then returns null.
    	String path = method.getClassDefinition().getFullName();
		if (classSettings.containsKey(path)) {
			return classSettings.get(path);
		}
		
    	do {
    		final int separator = path.lastIndexOf('.');
    		// A class name without a dot, or the last remaining segment, ends the search with
    		// null. A package setting keyed by a name without a dot is never reached from here.
    		if (separator == -1) {
    			return null;
    		}
    		
    		path = path.substring(0, separator);
    		if (packageSettings.containsKey(path)) {
    			return packageSettings.get(path);
    		}
    	} while(true);
    }
    
	private void notifySettingsAdded(final Set<Setting> addedSettings) {
    	logger.debug("notifySettingsAdded(" + addedSettings + ")");
    	// Listeners are called synchronously on the caller's thread. An exception from one stops
    	// the rest from being notified.
    	for (final InstrumentationListener listener : listeners) {
    		listener.settingsAdded(addedSettings);
    	}
    }
    
	private void notifySettingsRemoved(final Set<Setting> removedSettings) {
    	logger.debug("notifySettingsRemoved(" + removedSettings + ")");
    	for (final InstrumentationListener listener : listeners) {
    		listener.settingsRemoved(removedSettings);
    	}
    }
    
    /**
     * Resolves the host and opens a fresh socket for each command. It writes exactly one
     * serialized object, flushes it, and then closes the stream. Any resolution or I/O failure is
     * wrapped in an InstrumentationException carrying the host and port.
     */
    private void sendAgentCommand(final AgentCommand command) throws InstrumentationException {
        // Try to send the agent command
        ObjectOutputStream oos = null;
        try {
            InetAddress address = InetAddress.getByName(hostName);
            Socket socket = new Socket(address, port);
            try {
                // The ObjectOutputStream constructor writes the stream header and can throw. The
                // surrounding finally then closes the socket itself, since oos is still null.
                oos = new ObjectOutputStream(socket.getOutputStream());
            }
            finally {
                // Without a stream the finally block below has nothing to close the socket with.
                if (oos == null) {
                    socket.close();
                }
            }
            // The command must be Serializable; otherwise writeObject throws an IOException, which
            // is wrapped below.
            oos.writeObject(command);
            oos.flush();
        }
        catch (UnknownHostException e) {
            throw new InstrumentationException(
                "Problems sending agent command " + command +
                " to host " + hostName + ", port " + port, e);
        }
        catch (IOException e) {
            throw new InstrumentationException(
                "Problems sending agent command " + command +
                " to host " + hostName + ", port " + port, e);
        }
        finally {
            if (oos != null) {
                try {
                    oos.close();
                }
                catch (IOException e) {
                    throw new InstrumentationException(
                        "Problems closing ObjectOutputStream while sending agent command " + command +
                        " on host " + hostName + ", port " + port, e);
                }
            }
        }
    }
}

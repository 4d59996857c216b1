/*
 * Keeps instrumentation settings per class and per package, keyed by full class name and package
 * name, and tells registered listeners whenever settings are added or removed.
 * updateInstrumentation attaches to a target VM over JDI, registers method entry and exit requests
 * on it, and hands the VM's event queue to a MethodHandler thread, which passes each event to a
 * MethodNotifierImpl. The attached VM stays in machine and is reused for as long as it remains
 * connected. Class lookup is handed to the MethodFinder singleton. The host name and port, which
 * default to localhost and 8000, are where sendAgentCommand sends a serialized command over a
 * fresh socket.
 */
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

public class DebugInstrumentationFacade {
    private static final Logger logger = Logger.getLogger(DebugInstrumentationFacade.class);

    /**
     * Target of sendAgentCommand; the setters only store the value and check nothing.
     */
    private String hostName;
    private int port;
    /**
     * Classes whose set of instrumented methods has changed; add/removeInstrumentedMethod add a
     * class here only when the set really changes.
     */
    private Set<ClassDefinition> unsynchronizedClasses;
    /**
     * Maps each class to its instrumented methods; the add and remove helpers call contains on
     * get's result directly, so get must yield a set even for a class never stored.
     */
    private SetMap<ClassDefinition, MethodDefinition> instrumentedMethods;
    /**
     * One setting per package name; a new setting for the same name replaces the old one.
     */
    private final Map<String, PackageSetting> packageSettings;
    /**
     * One setting per full class name, with the same replacement rule as packageSettings.
     */
    private final Map<String, ClassSetting> classSettings;
    /**
     * A HashSet, so adding the same listener twice registers it once, and the order of
     * notification is not fixed.
     */
    private final Set<InstrumentationListener> listeners;
    /**
     * The VM from the last successful attach, or null; updateInstrumentation uses it to decide
     * whether to attach again.
     */
    private VirtualMachine machine;
    
    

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

    public ClassSetting getClassSetting(String fullClassName) {
        logger.debug("getClassSetting(" + fullClassName + ")");
        return classSettings.get(fullClassName);
    }

    public PackageSetting getPackageSetting(String packageName) {
        logger.debug("getPackageSetting(" + packageName + ")");
        return packageSettings.get(packageName);
    }

    /**
     * When a setting for the same class exists, listeners first get settingsRemoved with the old
     * one and then settingsAdded with the new one; otherwise they get only the addition.
     */
    public void putClassSetting(ClassSetting classSetting) {
        logger.debug("putClassSetting(" + classSetting + ")");
        Setting previousSetting =
                getClassSetting(classSetting.getClassDefinition().getFullName());
        if (previousSetting != null) {
            classSettings.remove(classSetting.getClassDefinition().getFullName());
            notifySettingsRemoved(Collections.singleton(previousSetting));
        }
        classSettings.put(classSetting.getClassDefinition().getFullName(),
                classSetting);
        notifySettingsAdded(Collections.<Setting>singleton(classSetting));
    }

    /**
     * Same replace-then-notify order as putClassSetting, keyed by package name.
     */
    public void putPackageSetting(PackageSetting packageSetting) {
        logger.debug("putPackageSetting(" + packageSetting + ")");
        Setting previousSetting =
                getPackageSetting(packageSetting.getPackageName());
        if (previousSetting != null) {
            packageSettings.remove(packageSetting.getPackageName());
            notifySettingsRemoved(Collections.singleton(previousSetting));
        }
        packageSettings.put(packageSetting.getPackageName(), packageSetting);
        notifySettingsAdded(Collections.<Setting>singleton(packageSetting));
    }

    /**
     * Removes whatever is stored under each setting's key, then sends listeners the whole given
     * set, including settings that were never stored. An unknown setting type throws partway
     * through: entries already removed stay removed and no one is notified.
     */
    public void removeSettings(Set<Setting> removedSettings) {
        logger.debug("removeSettings(" + removedSettings + ")");
        for(Setting setting : removedSettings) {
            if(setting instanceof ClassSetting) {
                classSettings.remove(
                        ((ClassSetting)setting).getClassDefinition().getFullName());
            }
            else if(setting instanceof PackageSetting) {
                packageSettings.remove(
                        ((PackageSetting)setting).getPackageName());
            }
            else {
                throw new IllegalArgumentException("Unknown setting type: " +
                        setting);
            }
        }
        notifySettingsRemoved(removedSettings);
    }

    public void addListener(InstrumentationListener listener) {
        logger.debug("addListener(" + listener + ")");
        listeners.add(listener);
    }

    public void removeListener(InstrumentationListener listener) {
        logger.debug("removeListener(" + listener + ")");
        listeners.remove(listener);
    }

    public void setHostName(String hostName) {
        logger.debug("setHostName(" + hostName + ")");
        this.hostName = hostName;
    }

    public void setPort(int port) {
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

    public Collection<ClassDefinition> findClasses(String searchString) {
        logger.debug("findClasses(" + searchString + ")");
        return MethodFinder.getInstance().doSearch(searchString);
    }

    public void updateInstrumentation()
            throws InstrumentationException {
        logger.debug("updateInstrumentation()");
        // Attaches again when there is no VM yet or when the stored VM is no longer among the
        // manager's connected VMs, for example after it disconnected.
        if(machine==null || !Bootstrap.virtualMachineManager().connectedVirtualMachines().contains(machine)){
            initializeInstrumentation();
        }
        else {
            // The requests and the handler for this VM are in place already; a second set would
            // report every method event twice.
            return;
        }
        
        // Registers the entry and exit request pair and starts the handler thread that reads the
        // new VM's event queue.
        MethodEntryRequest entryRequest = machine.eventRequestManager().createMethodEntryRequest();
        // The class filter limits events to methods of that one class; SUSPEND_EVENT_THREAD halts
        // only the thread that raised the event, until MethodHandler resumes the event set.
        entryRequest.addClassFilter("ixbelio.LogGeneratorWithoutInstrumentation");
        entryRequest.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
        entryRequest.setEnabled(true);
        
        MethodExitRequest exitRequest = machine.eventRequestManager().createMethodExitRequest();
        exitRequest.addClassFilter("ixbelio.LogGeneratorWithoutInstrumentation");
        exitRequest.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
        exitRequest.setEnabled(true);
        
        MethodNotifier notifier = new MethodNotifierImpl();
        // The constructor starts the handler thread itself, so the instance needs no reference.
        new MethodHandler(notifier,machine.eventQueue());
    }
    
    /**
     * On failure it throws InstrumentationException, so updateInstrumentation never reaches the
     * request setup without a VM.
     */
    public void initializeInstrumentation() throws InstrumentationException{
        // Every attaching connector with a port argument is tried in turn. A failed attach leaves
        // machine as it was, so machine holds the last attach that succeeded or stays null.
        machine = null;
        Exception cause = null;
        List list = Bootstrap.virtualMachineManager().attachingConnectors();
        Iterator it = list.iterator();
        while(it.hasNext()){
            Connector connector = (Connector) it.next();
            Map arguments = connector.defaultArguments();
            Connector.Argument portArgument = (Connector.Argument) arguments.get("port");
            // Connectors without a port argument are skipped and never tried.
            if(portArgument == null){
                continue;
            }
            // Connector arguments take string values, so the port is given as text.
            portArgument.setValue("8000");
            AttachingConnector attachingConnector = (AttachingConnector) connector;
            
            System.out.println(arguments);
            try {
                machine = attachingConnector.attach(arguments);
                // kan thrwoe IOException og IllegalConnectorArgumentsException
            } catch (IOException e) {
                e.printStackTrace();
                cause = e;
            } catch (IllegalConnectorArgumentsException e) {
                e.printStackTrace();
                cause = e;
            }
        }
        // cause holds the exception from the last failed attach; it stays null when no connector
        // had a port argument.
        if(machine == null){
            throw new InstrumentationException("Could not attach to a VM on port 8000", cause);
        }
    }

    /**
     * A method that is already recorded is a no-op; otherwise the method is recorded and its class
     * is marked as changed.
     */
    private void addInstrumentedMethod(MethodDefinition methodDefinition) {
        logger.debug("addInstrumentedMethod(" + methodDefinition + ")");
        ClassDefinition classDefinition = methodDefinition.getClassDefinition();
        Set<MethodDefinition> methodsInstrumentedInClass =
                instrumentedMethods.get(classDefinition);
        if(!methodsInstrumentedInClass.contains(methodDefinition)) {
            unsynchronizedClasses.add(classDefinition);
            instrumentedMethods.put(classDefinition, methodDefinition);
        }
    }

    /**
     * The mirror of addInstrumentedMethod: the class is marked as changed only when the method was
     * actually recorded.
     */
    private void removeInstrumentedMethod(MethodDefinition methodDefinition) {
        logger.debug("removeInstrumentedMethod(" + methodDefinition + ")");
        ClassDefinition classDefinition = methodDefinition.getClassDefinition();
        Set<MethodDefinition> methodsInstrumentedInClass =
                instrumentedMethods.get(classDefinition);
        if(methodsInstrumentedInClass.contains(methodDefinition)) {
            unsynchronizedClasses.add(classDefinition);
            instrumentedMethods.removeValue(classDefinition, methodDefinition);
        }
    }

    /**
     * A class setting wins; otherwise package prefixes are tried from longest to shortest. For
     * "com.x.Foo" it checks classSettings["com.x.Foo"], then packageSettings["com.x"], then
     * ["com"], and returns null once no dot is left.
     */
    private Setting getNearestSetting(MethodDefinition method) {
        String path = method.getClassDefinition().getFullName();
        if(classSettings.containsKey(path)) {
            return classSettings.get(path);
        }
        else {
            do {
                int separator = path.lastIndexOf('.');
                if(separator == -1) {
                    return null;
                }
                path = path.substring(0, separator);
            }
            while(!packageSettings.containsKey(path));
            return packageSettings.get(path);
        }
    }

    /**
     * Every listener receives the same set in a single call.
     */
    private void notifySettingsAdded(Set<Setting> addedSettings) {
        logger.debug("notifySettingsAdded(" + addedSettings + ")");
        for(InstrumentationListener listener : listeners) {
            listener.settingsAdded(addedSettings);
        }
    }

    private void notifySettingsRemoved(Set<Setting> removedSettings) {
        logger.debug("notifySettingsRemoved(" + removedSettings + ")");
        for(InstrumentationListener listener : listeners) {
            listener.settingsRemoved(removedSettings);
        }
    }

    /**
     * Each command opens its own connection, is written with Java serialization and is flushed.
     * Closing the object stream in the finally block also closes the socket's stream and with it
     * the socket.
     */
    private void sendAgentCommand(AgentCommand command)
            throws InstrumentationException {
    	ObjectOutputStream oos = null;
    	try {
            // An unresolvable host ends here as UnknownHostException, which is wrapped below.
            InetAddress address = InetAddress.getByName(hostName);
            Socket socket = new Socket(address, port);
            try {
                oos = new ObjectOutputStream(socket.getOutputStream());
            }
            finally {
                // Without a stream the finally block below has nothing to close the socket with.
                if(oos == null) {
                    socket.close();
                }
            }
    		oos.writeObject(command);
            oos.flush();
    	}
    	catch(UnknownHostException uhe) {
    		throw new InstrumentationException("Problems " +
                    "sending agent command " + command + " to " +
                    "host " + hostName + ", port " + port, uhe);
    	}
    	catch(IOException ioe) {
    		throw new InstrumentationException("Problems " +
                    "sending agent command " + command + " to " +
                    "host " + hostName + ", port " + port, ioe);
    	}
    	finally {
    		if(oos != null) {
    			try {
					oos.close();
				} catch (IOException e) {
					// An exception thrown here from the finally block replaces any
					// InstrumentationException already thrown by the catch blocks.
					throw new InstrumentationException("Problems " +
                        "closing ObjectOutputStream while sending " +
                        "agent command " + command + " on host " + hostName +
                        ", port " + port, e);
				}
    		}
    	}
    }
}

/*
 * Keeps per-class and per-package instrumentation settings, decides from them which methods of the
 * classes found by MethodFinder should be instrumented, and sends the resulting bytecode to an
 * agent over a socket. The put and remove methods change settings and notify the registered
 * listeners. updateInstrumentation reconciles every found method with its nearest setting, then
 * sends one transform command followed by one initialize command. instrumentedMethods and
 * unsynchronizedClasses persist between updates, so only classes whose instrumented set changed
 * since the last completed update are resent.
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
  /**
   * Target of every agent command. It defaults to localhost and port 4000 and is read on each
   * send, so a change applies from the next command.
   */
  private int port;

  // indicates which classes need to be redefined
  private Set<ClassDefinition> unsynchronizedClasses;

  // indicates which methods to take action upon in a certain class (either instrument or de-instrument)
  // contains all currently instrumented classes
  private SetMap<ClassDefinition, MethodDefinition> instrumentedMethods;

  /**
   * Keyed by package name. getNearestSetting looks here for each enclosing package of a class.
   */
  private final Map<String, PackageSetting> packageSettings;
  /**
   * Keyed by full class name. An entry here takes precedence over any package entry for that
   * class.
   */
  private final Map<String, ClassSetting> classSettings;
  private final Set<InstrumentationListener> listeners;

  public InstrumentationFacade() {
    logger.debug("constructor()");

    hostName = "localhost";
    port = 4000;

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
   * Replacing a setting for the same class fires a removal event for the old setting before the
   * addition event for the new one, so listeners see two notifications.
   */
  public void putClassSetting(ClassSetting classSetting) {
    logger.debug("putClassSetting(" + classSetting + ")");

    Setting previousSetting = getClassSetting(classSetting.getClassDefinition().getFullName());
    if (previousSetting != null) {
      classSettings.remove(classSetting.getClassDefinition().getFullName());
      notifySettingsRemoved(Collections.singleton(previousSetting));
    }

    classSettings.put(classSetting.getClassDefinition().getFullName(), classSetting);
    notifySettingsAdded(Collections.singleton((Setting) classSetting));
  }

  public void putPackageSetting(PackageSetting packageSetting) {
    logger.debug("putPackageSetting(" + packageSetting + ")");

    Setting previousSetting = getPackageSetting(packageSetting.getPackageName());
    if (previousSetting != null) {
      packageSettings.remove(packageSetting.getPackageName());
      notifySettingsRemoved(Collections.singleton(previousSetting));
    }

    packageSettings.put(packageSetting.getPackageName(), packageSetting);
    notifySettingsAdded(Collections.singleton((Setting) packageSetting));
  }

  /**
   * Listeners are notified once with the whole given set, including settings that were never
   * stored. A setting of another type throws midway, after earlier entries are already removed and
   * before any notification.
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

  public void updateInstrumentation() throws InstrumentationException {
    logger.debug("updateInstrumentation()");

    // First pass over every method of every class found by an empty search. A method with no
    // setting, or whose setting disables it, leaves the instrumented set.
    for (ClassDefinition classDefinition : findClasses("")) {
      for (MethodDefinition methodDefinition : classDefinition.getMethods()) {
        Setting nearestSetting = getNearestSetting(methodDefinition);
        if (nearestSetting != null && nearestSetting.isInstrumentationEnabled(methodDefinition)) {
          addInstrumentedMethod(methodDefinition);
        } else {
          removeInstrumentedMethod(methodDefinition);
        }
      }
    }

    // Second pass: one command collects new bytecode for each class marked as changed, whether
    // methods were added to it or removed from it.
    TransformCommand transformCommand = new TransformCommand();
    for (ClassDefinition classDefinition : unsynchronizedClasses) {
      byte[] transformedBytecode;
      Set<MethodDefinition> methodsToInstrument = instrumentedMethods.get(classDefinition);
      // A class with no instrumented methods left is sent its own bytes from getBytes instead of
      // transformed ones, replacing any earlier transform of it.
      if (methodsToInstrument.isEmpty()) {
        transformedBytecode = classDefinition.getBytes();
      } else {
        transformedBytecode = Transform.transformMethods(methodsToInstrument);
      }
      transformCommand.addInstrumentation(classDefinition, transformedBytecode);
    }

    // Each command opens its own connection. If either send throws, the clear below is skipped and
    // the same classes are sent again on the next update.
    sendAgentCommand(transformCommand);
    initializeInstrumentation();

    unsynchronizedClasses.clear();
  }

  public void initializeInstrumentation() throws InstrumentationException {
    InitializeCommand initializeCommand = new InitializeCommand();
    sendAgentCommand(initializeCommand);
  }

  /**
   * The class is marked as changed only when the method was not already instrumented, so repeated
   * updates with unchanged settings send nothing for that class.
   */
  private void addInstrumentedMethod(MethodDefinition methodDefinition) {
    logger.debug("addInstrumentedMethod(" + methodDefinition + ")");

    ClassDefinition classDefinition = methodDefinition.getClassDefinition();
    Set<MethodDefinition> methodsInstrumentedInClass = instrumentedMethods.get(classDefinition);

    if (!methodsInstrumentedInClass.contains(methodDefinition)) {
      unsynchronizedClasses.add(classDefinition);
      instrumentedMethods.put(classDefinition, methodDefinition);
    }
  }

  /**
   * Counterpart of addInstrumentedMethod: a class is marked as changed only when a currently
   * instrumented method is dropped.
   */
  private void removeInstrumentedMethod(MethodDefinition methodDefinition) {
    logger.debug("removeInstrumentedMethod(" + methodDefinition + ")");

    ClassDefinition classDefinition = methodDefinition.getClassDefinition();
    Set<MethodDefinition> methodsInstrumentedInClass = instrumentedMethods.get(classDefinition);

    if (methodsInstrumentedInClass.contains(methodDefinition)) {
      unsynchronizedClasses.add(classDefinition);
      instrumentedMethods.removeValue(classDefinition, methodDefinition);
    }
  }

  /**
   * Walks outwards from the class. For a.b.C it tries the class setting for a.b.C, then the
   * package settings a.b and a, and returns null if none exist. A class name without a dot can
   * only match a class setting.
   */
  private Setting getNearestSetting(MethodDefinition method) {
    int separator;
    String path = method.getClassDefinition().getFullName();

    if (classSettings.containsKey(path)) {
      return classSettings.get(path);
    } else {
      do {
        separator = path.lastIndexOf('.');
        if (separator == -1) {
          return null;
        }
        path = path.substring(0, separator);
      } while (!packageSettings.containsKey(path));
    }

    return packageSettings.get(path);
  }

  /**
   * Listeners are kept in a HashSet, so a listener added twice is called once, and the call order
   * is not defined.
   */
  private void notifySettingsAdded(Set<Setting> addedSettings) {
    logger.debug("notifySettingsAdded(" + addedSettings + ")");

    for (InstrumentationListener listener : listeners) {
      listener.settingsAdded(addedSettings);
    }
  }

  private void notifySettingsRemoved(Set<Setting> removedSettings) {
    logger.debug("notifySettingsRemoved(" + removedSettings + ")");

    for (InstrumentationListener listener : listeners) {
      listener.settingsRemoved(removedSettings);
    }
  }

  /**
   * Each command goes over a new connection: the host name is resolved, the command is written
   * with Java serialization, and closing the stream also closes the socket. Both failure kinds are
   * wrapped in InstrumentationException, with the command and the target.
   */
  private void sendAgentCommand(AgentCommand command) throws InstrumentationException {
    ObjectOutputStream oos = null;
    try {
      InetAddress inetAddress = InetAddress.getByName(hostName);
      Socket socket = new Socket(inetAddress, port);
      try {
        oos = new ObjectOutputStream(socket.getOutputStream());
      } finally {
        // Without a stream the finally block below has nothing to close the socket with.
        if (oos == null) {
          socket.close();
        }
      }
      // The command and everything it references must be serializable, or writeObject fails with
      // an IOException.
      oos.writeObject(command);
      oos.flush();
    } catch (UnknownHostException e) {
      throw new InstrumentationException("Problems sending agent command " + command + " to host " +
          hostName + ", port " + port, e);
    } catch (IOException e) {
      throw new InstrumentationException("Problems sending agent command " + command + " to host " +
          hostName + ", port " + port, e);
    }
    finally {
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e) {
          throw new InstrumentationException("Problems closing ObjectOutputStream while " +
              "sending agent command " + command + " on host " + hostName + ", port " + port, e);
        }
      }
    }
  }
}

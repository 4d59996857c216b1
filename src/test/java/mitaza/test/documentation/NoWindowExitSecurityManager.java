package mitaza.test.documentation;

import java.security.Permission;

/**
 * Installed with -Djava.security.manager for mitaza.documentation.QuickTest: jfcUnit closes the
 * main window after each grab, and its EXIT_ON_CLOSE would otherwise end the test JVM after the
 * first test. Only an exit from a window event is refused; everything else is allowed.
 */
public class NoWindowExitSecurityManager extends SecurityManager {

    public void checkPermission(Permission perm) {
    }

    public void checkExit(int status) {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getMethodName().equals("processWindowEvent")) {
                throw new SecurityException("A closed window does not end the tests");
            }
        }
    }
}

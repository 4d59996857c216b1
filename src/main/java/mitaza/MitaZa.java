/*
 * Starts the performance monitor: command-line arguments are stored in the shared SystemProperties
 * singleton, and a LogServer is opened on the chosen port with a deserializer factory matching the
 * message format. A LogAnalyzer registered as the server's listener feeds incoming events into a
 * GraphModel. A MainWindow built over the same model is shown on the event dispatch thread, and a
 * Swing timer using this class as its listener refreshes it every 100 ms. The static gui field is
 * the state shared between main and those timer ticks.
 */
package mitaza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

import mitaza.analyzer.LogAnalyzer;
import mitaza.graph.GraphModel;
import mitaza.helpers.SystemProperties;
import mitaza.loghandler.LogServer;
import mitaza.loghandler.deserializers.ObjectDeserializerFactory;
import mitaza.loghandler.deserializers.XMLDeserializerFactory;
import mitaza.presentation.mainwindow.MainWindow;

/**
 * Main class, acting as the main entrance point of the application.
 *
 */
public class MitaZa implements ActionListener {

    private static final String LOGFORMAT_JAVA = "java";
    private static final String LOGFORMAT_XML = "xml";
    private static final Logger logger = Logger.getLogger(MitaZa.class);
    /**
     * Set in main before the timer starts, so timer ticks never see it null.
     */
    private static MainWindow gui;

    /**
     * The main method.
     *
     * @param args port number, see {@linkplain #printUsageAndExit()}
     */
    public static void main(String[] args) {
        //Perse arguments
        parseArguments(args);
        SystemProperties properties = SystemProperties.getInstance();
        final int portnumber = properties.getPortNumber();

        // Initialize server socket
        LogServer server;
        try {
            String logMessageFormat = properties.getLogMessageFormat();
            if (logMessageFormat.equals(LOGFORMAT_JAVA)) {
                server = new LogServer(portnumber, ObjectDeserializerFactory.getInstance());
            } else if (logMessageFormat.equals(LOGFORMAT_XML)) {
                server = new LogServer(portnumber, XMLDeserializerFactory.getInstance());
            } else {
                System.out.println("Unknown log message format: " + logMessageFormat);
                printUsageAndExit();
                // printUsageAndExit ends the process, but the compiler cannot know that, so this
                // return keeps server definitely assigned for the code below.
                return;
            }

        } catch (IOException e) {
            String errorString = "Error creating server at port " + portnumber;
            logger.error(errorString, e);
            // A server that cannot be created is logged and turned into an unchecked exception,
            // which ends main before any GUI is built.
            throw new IllegalStateException(errorString, e);
        }

        GraphModel model = new GraphModel();

        // link the server with the analyser
        LogAnalyzer logAnalyzer = new LogAnalyzer(model);

        server.addLogListener(logAnalyzer);

        // start the server
        server.start();

        // Initialize gui, update the gui each 100 millisecond
        gui = new MainWindow(model);

        // The first tick comes one second after start, then every 100 ms; with coalescing off,
        // ticks that pile up while the event thread is busy are each delivered instead of being
        // merged into one.
        final Timer timer = new Timer(100, new MitaZa());
        timer.setInitialDelay(1000);
        timer.setCoalesce(false);
        timer.start();

        // schedule the gui to start at the correct time
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                gui.createAndShowGUI();
            }
        });
    }

    private static void printUsageAndExit() {
        System.out.println("Usage: java mitaza.Mitaza <port> [options]");
        System.out.println(" where <port>: Port number to listen on, e.g. 4446.");
        System.out.println(" options:");
        System.out.println(" -instrumentpath path");
        System.out.println("  Classpath used when performing runtime instrumentation");
        System.out.println(" -logmessageformat (" + LOGFORMAT_JAVA + "|" + LOGFORMAT_XML + "):");
        System.out.println("  Message format sent to the listener. Default: java.");
        System.out.println(" -logmessagecharset (utf-8|utf-16|US-ASCII|iso-8859-1|...):");
        System.out.println("  Format of XML messages sent to the listener. Default: utf-8.");
        System.exit(0);
    }

    /**
     * args[0] must be the port, and later arguments are option/value pairs where each option
     * consumes the next element by pre-incrementing i. For example, 4446 -logmessageformat xml
     * sets port 4446 and format xml, while 4446 -logmessageformat with nothing after it, or any
     * unknown option, prints an error and exits.
     */
    private static void parseArguments(String[] args) {
        SystemProperties systemProperties = SystemProperties.getInstance();

        if (args.length < 1) {
            printUsageAndExit();
        }
        //Try to parse port number
        try {
            systemProperties.setPortNumber(Integer.parseInt(args[0]));
        } catch (NumberFormatException e) {
            System.out.println("Could not parse port number " + args[0]);
            printUsageAndExit();
        }
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("-instrumentpath")) {
                if (i == args.length - 1) {
                    System.out.println("Error: -instrumentpath must be followed by a path");
                    printUsageAndExit();
                }
                systemProperties.setInstrumentPath(args[++i]);
            } else if (arg.equals("-logmessageformat")) {
                if (i == args.length - 1) {
                    System.out.println("Error: -logmessageformat must be followed by a path");
                    printUsageAndExit();
                }
                systemProperties.setLogMessageFormat(args[++i]);
            } else if (arg.equals("-logmessagecharset")) {
                if (i == args.length - 1) {
                    System.out.println("Error: -logmessagecharset must be followed by a path");
                    printUsageAndExit();
                }
                systemProperties.setLogMessageCharacterSet(args[++i]);
            } else {
                System.out.println("Error: Unsupported argument " + arg);
                printUsageAndExit();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Timer ticks arrive on the event dispatch thread, and while the window reports itself
        // frozen the refresh is skipped.
        if (!gui.isFrozen()) {
            gui.update();
        }
    }
}

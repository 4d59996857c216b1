package mitaza.test.stress;

import junit.framework.TestCase;

import mitaza.MonsterLogger;
import mitaza.analyzer.LogAnalyzer;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.loghandler.LogServer;
import mitaza.loghandler.deserializers.ObjectDeserializerFactory;

public class LogServerAndAnalyzerStressTest extends TestCase {

    private static final int THREADS = 100;
    private static final int MESSAGES_PER_THREAD = 100;

    /**
     * The port is fixed, so tearDown has to stop the server before the next setUp starts one on
     * the same port.
     */
    private static final int SERVERPORT = 4446;

    private LogServer server;
    private GraphModel model;

    /**
     * the analyzer is the listener for the server which inserts the events into
     * the graph model
     */
    private LogAnalyzer logAnalyzer;

    private volatile int numberOfFinishedThreads;

    protected void setUp() throws Exception {
        server = new LogServer(SERVERPORT, ObjectDeserializerFactory.getInstance());
        model = new GraphModel();
        logAnalyzer = new LogAnalyzer(model);
        server.addLogListener(logAnalyzer);
        server.start();
    }

    protected void tearDown() throws Exception {
        server.stopServer();
    }

    /**
     * This is synchronized because ++ on a volatile field is not atomic. Concurrent increments
     * could otherwise be lost, and the wait loop would never see THREADS.
     */
    public synchronized void finished() {
        numberOfFinishedThreads++;
    }

    public void testLogServer_manual() throws Exception {
        for (int i = 0; i < THREADS; i++) {
            Runnable runnable = new Runnable() {
                public void run() {
                    for(int i = 0; i< MESSAGES_PER_THREAD; i++) {
                        MonsterLogger.begin("MyCategory", "My message");
                        MonsterLogger.end("MyCategory", "My message");
                    }
                    finished();
                }                
            };
            new Thread(runnable).start();
        }
        
        // wait until all threads have finished
        // then
        while (numberOfFinishedThreads < THREADS) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // do nothing
            }
        }
        // give the analyzer time to read all logs, up to 30 s on a loaded machine: the last message
        // of each pair is its END
        for (int wait = 0; wait < 300 && !allElementsEnded(); wait++) {
            Thread.sleep(100);
        }
        // Each begin/end pair is expected to become one element: 100 × 100 = 10000.
        assertEquals("Incorrect number of log messages", THREADS * MESSAGES_PER_THREAD, model.getElements().size());        
    }

    /**
     * Holds the model's lock, so the log server thread cannot change the elements meanwhile.
     */
    private boolean allElementsEnded() {
        synchronized (model) {
            if (model.getElements().size() < THREADS * MESSAGES_PER_THREAD) {
                return false;
            }
            for (GraphElement element : model.getElements()) {
                if (!element.isEnded()) {
                    return false;
                }
            }
            return true;
        }
    }

}

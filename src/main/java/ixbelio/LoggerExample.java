package ixbelio;

import mitaza.MonsterLogger;

/**
 * Minimal example of how to run with instrumentation.
 */
public class LoggerExample {
    /**
     * Métodon som körs med instrumentation. Tiden samlas in i performance monitor programmet.
     */
    public void expensiveMethod() {
        MonsterLogger.begin("MyCategory", "Expensive server call X");
        // Göra metod anrop
        // Stäng ner
        MonsterLogger.end("MyCategory", "Expensive server call X");
    }

}

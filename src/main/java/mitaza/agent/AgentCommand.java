package mitaza.agent;

import java.io.Serializable;
import java.lang.instrument.Instrumentation;

/**
 * A command sent serialized to the agent's server and executed there with the agent's
 * Instrumentation.
 */
public interface AgentCommand extends Serializable {

    void execute(Instrumentation inst) throws Exception;
}

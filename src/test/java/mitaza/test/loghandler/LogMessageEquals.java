/*
 * EasyMock argument matcher that accepts a LogMessage only when its kind and every field equal the
 * values given at construction. Tests register an instance through EasyMock.reportMatcher while
 * recording a mock call. During replay EasyMock calls matches with each actual argument, and on a
 * mismatch it uses appendTo to describe the expectation in its failure message.
 */
package mitaza.test.loghandler;

import org.easymock.IArgumentMatcher;

import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;

public class LogMessageEquals implements IArgumentMatcher {

    /**
     * Selects which LogMessage subclass matches requires: begin needs a BeginLogMessage, end needs
     * an EndLogMessage.
     */
    public enum Type {
        begin,
        end
    }
    
    private final Type type;

    private final int threadId;

    private final long time;

    private final String message;

    private final String category;

    private final String arguments;

    private final String stackTrace;

    /**
     * Takes category before message, while the fields are declared the other way round; callers
     * pass them in parameter order.
     */
    public LogMessageEquals(Type type, int threadId, long time, String category,
            String message, String arguments, String stackTrace) {
        super();
        this.type = type;
        this.threadId = threadId;
        this.time = time;
        this.message = message;
        this.category = category;
        this.arguments = arguments;
        this.stackTrace = stackTrace;
    }

    public boolean matches(Object argument) {
        // The kind is checked first, so the cast below only runs on a message of the expected
        // subclass.
        if(this.type == Type.begin && !(argument instanceof BeginLogMessage)) return false;
        if(this.type == Type.end && !(argument instanceof EndLogMessage)) return false;
        LogMessage actual = (LogMessage) argument;
        if (actual.getThreadID() != this.threadId || actual.getTimestamp() != this.time
                || !actual.getCategory().equals(this.category) || !actual.getMessage().equals(this.message)) {
            return false;
        }
        // Arguments and stack trace are compared null-aware: they match when both are null, or
        // both are non-null and equal, so an expected "" never matches a null actual value.
        return (actual.getArguments() == null && this.arguments == null || actual
                .getArguments() != null
                && this.arguments != null
                && actual.getArguments().equals(this.arguments))
                && (actual.getStackTrace() == null && this.stackTrace == null || actual
                        .getStackTrace() != null
                        && this.stackTrace != null
                        && actual.getStackTrace().equals(this.stackTrace));
    }

    public void appendTo(StringBuffer buffer) {
        buffer.append("LogMessageEquals(");
        buffer.append("type:");
        buffer.append(this.type);
        buffer.append(",");
        buffer.append("threadId:");
        buffer.append(this.threadId);
        buffer.append(",");
        buffer.append("timestamp:");
        buffer.append(this.time);
        buffer.append(",");
        buffer.append("category:");
        buffer.append(this.category);
        buffer.append(",");
        buffer.append("message:");
        buffer.append(this.message);
        buffer.append(",");
        buffer.append("arguments:");
        buffer.append(this.arguments);
        buffer.append(",");
        buffer.append("stackTrace:");
        buffer.append(this.stackTrace);
        buffer.append(")");
    }
}

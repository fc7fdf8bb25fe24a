package util.text.format.builder;

/**
 * Stand-in for the map SDK's string builder helper: appends values to a starting text.
 */
public final class LogMessageBuilder {

    private final StringBuilder text;

    private LogMessageBuilder(String start) {
        text = new StringBuilder(start);
    }

    public static LogMessageBuilder create(String start) {
        return new LogMessageBuilder(start);
    }

    public LogMessageBuilder append(String value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}

/*
 * Output target for captured log lines, checked, written and flushed by LogCapture.
 */
package com.ralrelix.logging.capture;

public interface LogDest {

    public boolean accepts(LogCapture.LogEntry logEntry);

    public void write(String httpMessage);

    public void flush();

}

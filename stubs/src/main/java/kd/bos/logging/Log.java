// Stand-in for the Kingdee Cosmic platform's Log.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String msg, Throwable t);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(String format, Object... args);

    boolean isInfoEnabled();
}

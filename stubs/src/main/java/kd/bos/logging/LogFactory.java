// Stand-in for the Kingdee Cosmic platform's LogFactory: warnings and errors go to standard error; info lines
// too when the system property "host.log" is "info".
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        boolean info = "info".equals(System.getProperty("host.log"));
        return new Log() {
            private void print(String level, String msg, Throwable t) {
                System.err.println("[" + level + "] " + name + ": " + msg);
                if (t != null) {
                    System.err.println("    " + t);
                }
            }

            @Override
            public void info(String msg) {
                if (info) {
                    print("INFO", msg, null);
                }
            }

            @Override
            public void info(String msg, Throwable t) {
                if (info) {
                    print("INFO", msg, t);
                }
            }

            @Override
            public void warn(String msg) {
                print("WARN", msg, null);
            }

            @Override
            public void error(String msg) {
                print("ERROR", msg, null);
            }

            @Override
            public void error(String msg, Throwable t) {
                print("ERROR", msg, t);
            }

            @Override
            public void error(String format, Object... args) {
                print("ERROR", format + " " + java.util.Arrays.toString(args), null);
            }

            @Override
            public boolean isInfoEnabled() {
                return info;
            }
        };
    }
}

/*
 * Writes installer debug messages through one shared Log named "install", which is created with
 * logging on at the first write. Each message is flushed at once.
 */
import com.valbeza.io.Log;

public class OmahaInstallLogger
{   /**
     * envLog the actual logger
     */    static Log
			envLog=null;
    static final boolean debugging=true;

    static void debug(String debugMsg) {
		log(debugMsg);
    }

	private static void
    log(Exception exception) {
		startLog();
		envLog.setLogging(true);
        envLog.write(exception);
        envLog.flush();
    }

    private static void log(String logMessage) {
        startLog();
        envLog.write(logMessage);
        envLog.flush();
    }

    private static void startLog() {
        if (envLog == null) {
            envLog = new Log("install");
            envLog.setLogging(true);
        }
    }

}

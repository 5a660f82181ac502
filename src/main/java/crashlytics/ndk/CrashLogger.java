/*
 * One shared instance, reached through getLogger, writes debug and info lines under the
 * CrashlyticsNdk tag. The private constructor keeps it the only instance.
 */
package crashlytics.ndk;

import android.util.Log;

/**
 * Logs the crash controller's messages to android.util.Log under one tag.
 */
public final class CrashLogger {
  private static final CrashLogger logger = new CrashLogger("CrashlyticsNdk");

  private final String tag;

  private CrashLogger(String tag) {
    this.tag = tag;
  }

  public static CrashLogger getLogger() {
    return logger;
  }

  public void debug(String message) {
    Log.d(tag, message);
  }

  public void info(String message) {
    Log.i(tag, message);
  }
}

/*
 * Sessions are opened with an id, a directory, a timestamp and session data. Crash files and
 * crash-data checks are then looked up by that id or for the current session.
 */
package crashlytics.ndk;

import session.SessionData;

/**
 * The native crash component: crash files and crash data per session.
 */
public interface NativeCrashComponent {
  CrashFiles getSessionFiles(String sessionId);

  boolean hasCrashDataForCurrentSession();

  void openSession(
      String sessionId, String workingDirectory, long timestamp, SessionData executionData);

  boolean hasCrashDataForSession(String sessionId);
}

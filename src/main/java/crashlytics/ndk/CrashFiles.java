/*
 * Gives one getter for each kind of file a native crash session can hold, so callers check each
 * file separately.
 */
package crashlytics.ndk;

import java.io.File;

/**
 * The files a native crash left for one session. A getter returns null when that file is absent.
 */
public interface CrashFiles {
  File getMinidumpFile();

  File getBinaryImagesFile();

  File getMetadataFile();

  File getSessionFile();

  File getAppFile();

  File getDeviceFile();
}

/*
 * Acts as the native crash component before the real one has loaded. Until the DeferredRegistrar
 * supplies it, queries return empty files or false. Session opens are handed to the registrar's
 * whenAvailable callback instead, rather than dropped. The real component is kept in an
 * AtomicReference, because the registrar callback and the query methods may run on different
 * threads.
 */
package crashlytics.ndk;

import session.SessionData;
import deferred.Deferred;
import deferred.DeferredRegistrar;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredNativeCrashController implements NativeCrashComponent {
  // Handed out while the native component has not arrived yet.
  private static final CrashFiles emptyFiles = new NullCrashFiles();

  private final AtomicReference<NativeCrashComponent> nativeComponent = new AtomicReference<>(null);

  private final DeferredRegistrar deferredComponent;

  public DeferredNativeCrashController(DeferredRegistrar deferredComponent) {
    this.deferredComponent = deferredComponent;
    // Registering in the constructor means nativeComponent is set as soon as the registrar reports
    // the component, with no later setup call.
    deferredComponent.whenAvailable(this::onNativeComponentAvailable);
  }

  private void onNativeComponentAvailable(Deferred instance) {
    CrashLogger.getLogger().debug("Crashlytics native component now available.");
    // The delivered instance is cast and stored; after this every query forwards to it.
    nativeComponent.set((NativeCrashComponent) instance.get());
  }

  private static void openSessionWhenReady(
      String sessionId,
      String workingDirectory,
      long timestamp,
      SessionData executionData,
      Deferred deferred) {
    ((NativeCrashComponent) deferred.get())
        .openSession(sessionId, workingDirectory, timestamp, executionData);
  }

  @Override
  public CrashFiles getSessionFiles(String sessionId) {
    NativeCrashComponent component = nativeComponent.get();
    if (component == null) {
      // The shared empty object is returned, so callers get no null themselves, only null from
      // each file getter.
      return emptyFiles;
    }
    return component.getSessionFiles(sessionId);
  }

  @Override
  public boolean hasCrashDataForCurrentSession() {
    NativeCrashComponent component = nativeComponent.get();
    // False while the component is missing, so a missing native layer reads as no crash data.
    return component != null && component.hasCrashDataForCurrentSession();
  }

  @Override
  public void openSession(
      String sessionId, String workingDirectory, long timestamp, SessionData executionData) {
    CrashLogger.getLogger().info("Deferring native open session: " + sessionId);
    // Each call registers its own callback and does not check nativeComponent. The open is left to
    // the registrar instead of ending early like the query methods.
    deferredComponent.whenAvailable(
        deferred -> openSessionWhenReady(
          sessionId, workingDirectory, timestamp, executionData, deferred));
  }

  @Override
  public boolean hasCrashDataForSession(String sessionId) {
    NativeCrashComponent component = nativeComponent.get();
    return component != null && component.hasCrashDataForSession(sessionId);
  }

  /**
   * Every getter returns null, the "no file" answer used before the native component exists.
   */
  private static final class NullCrashFiles implements CrashFiles {
    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public File getSessionFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }
  }
}

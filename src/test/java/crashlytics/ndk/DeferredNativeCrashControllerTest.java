/*
 * Checks that DeferredNativeCrashController answers for an absent native component and catches up
 * once the component arrives. The test registrar holds the controller's handler until provide
 * hands in the component. The controller must then replay the session it opened earlier, with the
 * same id, directory, timestamp and data, and from then on pass calls straight to the component.
 */
package crashlytics.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import deferred.Deferred;
import deferred.DeferredRegistrar;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import session.SessionData;

/** Robolectric only for android.util.Log, which CrashLogger writes to. */
@RunWith(RobolectricTestRunner.class)
public class DeferredNativeCrashControllerTest {

  @Test
  public void answersNoCrashDataUntilTheNativeComponentArrivesThenDelegates() {
    LaterRegistrar registrar = new LaterRegistrar();
    DeferredNativeCrashController controller = new DeferredNativeCrashController(registrar);
    SessionData data = new SessionData();
    // The session is opened before any component exists, so the controller must keep these
    // arguments for later.
    controller.openSession("s1", "/work/s1", 42L, data);

    assertFalse(controller.hasCrashDataForCurrentSession());
    assertFalse(controller.hasCrashDataForSession("s1"));
    // Even now getSessionFiles gives an object, just with no minidump.
    assertNull(controller.getSessionFiles("s1").getMinidumpFile());

    RecordingComponent component = new RecordingComponent();
    // provide runs the waiting handler, and that is when the replayed openSession reaches the
    // component.
    registrar.provide(component);

    assertEquals(List.of("s1 /work/s1 42"), component.opened);
    assertSame(data, component.openedWith);
    assertTrue(controller.hasCrashDataForCurrentSession());
    assertTrue(controller.hasCrashDataForSession("s1"));
    assertFalse(controller.hasCrashDataForSession("s2"));
    // This path comes from the component, built from the session id.
    assertEquals(new File("/work/s1/minidump"), controller.getSessionFiles("s1").getMinidumpFile());

    controller.openSession("s2", "/work/s2", 43L, data);
    // With the component in, a new session goes through at once, after the replayed one.
    assertEquals(List.of("s1 /work/s1 42", "s2 /work/s2 43"), component.opened);
  }

  /** Holds handlers until provide() hands in the component; later ones are served at once. */
  private static final class LaterRegistrar implements DeferredRegistrar {
    private final List<DeferredHandler> waiting = new ArrayList<>();
    private Deferred available;

    @Override
    public void whenAvailable(DeferredHandler handler) {
      // A handler registered after provide is called at once with the same Deferred.
      if (available != null) {
        handler.handle(available);
      } else {
        waiting.add(handler);
      }
    }

    void provide(NativeCrashComponent component) {
      // available is set before draining, so a handler that registers again while being run is
      // served at once instead of being added to the list being walked.
      available = () -> component;
      for (DeferredHandler handler : waiting) {
        handler.handle(available);
      }
      // Clearing the list means a second provide calls no earlier handler again.
      waiting.clear();
    }
  }

  /** Records opened sessions; has crash data for the first one opened. */
  private static final class RecordingComponent implements NativeCrashComponent {
    final List<String> opened = new ArrayList<>();
    SessionData openedWith;

    @Override
    public CrashFiles getSessionFiles(String sessionId) {
      // The path is built from the id alone, whether or not that session was opened.
      File minidump = new File("/work/" + sessionId + "/minidump");
      return new CrashFiles() {
        public File getMinidumpFile() { return minidump; }
        public File getBinaryImagesFile() { return null; }
        public File getMetadataFile() { return null; }
        public File getSessionFile() { return null; }
        public File getAppFile() { return null; }
        public File getDeviceFile() { return null; }
      };
    }

    @Override
    public boolean hasCrashDataForCurrentSession() {
      return !opened.isEmpty();
    }

    @Override
    public void openSession(String sessionId, String workingDirectory, long timestamp, SessionData executionData) {
      opened.add(sessionId + " " + workingDirectory + " " + timestamp);
      openedWith = executionData;
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
      // The trailing space keeps "s1" from matching an entry for "s10".
      return !opened.isEmpty() && opened.get(0).startsWith(sessionId + " ");
    }
  }
}

/*
 * Checks that PerfControllerFactory keeps seven providers and, on every get, builds a fresh
 * PerfController whose fields are the very objects those providers give. The second test supplies
 * a String as the third provider's value.
 */
package perf.session;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import deferred.Deferred;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import transport.TransportFactory;

@RunWith(RobolectricTestRunner.class)
public class PerfControllerFactoryTest {

  @Test
  public void eachGetBuildsANewControllerFromTheProviders() {
    // This is a minimal FirebaseApp with only an application id set.
    FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
        new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build());
    Deferred core = () -> "core";
    TransportFactory executors = new TransportFactory();
    Deferred transport = () -> "transport";
    RemoteConfigManager remoteConfig = new RemoteConfigManager();
    ConfigResolver settings = new ConfigResolver();
    SessionManager sessions = new SessionManager();
    PerfControllerFactory factory = PerfControllerFactory.create(
        () -> app, () -> core, () -> executors, () -> transport,
        () -> remoteConfig, () -> settings, () -> sessions);

    PerfController first = factory.get();
    PerfController second = factory.get();

    // Two gets give two controllers, yet both hold the same provided objects.
    assertNotSame(first, second);
    assertSame(app, second.app);
    assertSame(core, second.core);
    assertSame(executors, second.executors);
    assertSame(transport, second.transportFactory);
    assertSame(remoteConfig, second.remoteConfigManager);
    assertSame(settings, second.settings);
    assertSame(sessions, second.sessionManager);
  }

  @Test(expected = ClassCastException.class)
  public void aProviderOfTheWrongTypeFailsOnGet() {
    // JUnit passes this test if either create or get throws ClassCastException.
    PerfControllerFactory factory = PerfControllerFactory.create(
        () -> null, () -> null, () -> "not a transport factory", () -> null,
        () -> null, () -> null, () -> null);
    factory.get();
  }
}

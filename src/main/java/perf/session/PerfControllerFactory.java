/*
 * Supplier that builds a PerfController from seven other suppliers. get asks each supplier for a
 * value, casts it to the type the controller needs, and passes them on in a fixed order. A new
 * controller is built on every get. create and createController are static shortcuts for the
 * constructor and for direct construction.
 */
package perf.session;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import provider.Supplier;
import deferred.Deferred;
import transport.TransportFactory;

public final class PerfControllerFactory implements Supplier {
  private final Supplier appProvider;
  private final Supplier dependencyProvider;
  private final Supplier transportProvider;
  private final Supplier subscriberProvider;
  private final Supplier remoteConfigProvider;
  private final Supplier configProvider;
  /**
   * All seven suppliers are fixed at construction; nothing here resolves or caches their values.
   */
  private final Supplier sessionManagerProvider;

  public PerfControllerFactory(
      Supplier appProvider,
      Supplier dependencyProvider,
      Supplier transportProvider,
      Supplier subscriberProvider,
      Supplier remoteConfigProvider,
      Supplier configProvider,
      Supplier sessionManagerProvider) {
    this.appProvider = appProvider;
    this.dependencyProvider = dependencyProvider;
    this.transportProvider = transportProvider;
    this.subscriberProvider = subscriberProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.configProvider = configProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Same argument order as the constructor, so callers can build the factory without new.
   */
  public static PerfControllerFactory create(
      Supplier appProvider,
      Supplier dependencyProvider,
      Supplier transportProvider,
      Supplier subscriberProvider,
      Supplier remoteConfigProvider,
      Supplier configProvider,
      Supplier sessionManagerProvider) {
    return new PerfControllerFactory(
        appProvider, dependencyProvider, transportProvider,
        subscriberProvider, remoteConfigProvider,
        configProvider, sessionManagerProvider);
  }

  /**
   * Parameters map by position, not by the provider names. The transport supplier's value arrives
   * as executors, and the subscriber supplier's value arrives as transportFactory.
   */
  public static PerfController createController(
      FirebaseApp app,
      Deferred core,
      TransportFactory executors,
      Deferred transportFactory,
      RemoteConfigManager remoteConfigManager,
      ConfigResolver settings,
      SessionManager sessionManager) {
    return new PerfController(
        app,
        core,
        executors,
        transportFactory,
        remoteConfigManager,
        settings,
        sessionManager);
  }

  @Override
  public PerfController get() {
    // Each supplier is called once per get, in parameter order. A supplier returning the wrong
    // type fails with ClassCastException here, before a controller is built.
    return createController(
        (FirebaseApp) appProvider.get(),
        (Deferred) dependencyProvider.get(),
        (TransportFactory) transportProvider.get(),
        (Deferred) subscriberProvider.get(),
        (RemoteConfigManager) remoteConfigProvider.get(),
        (ConfigResolver) configProvider.get(),
        (SessionManager) sessionManagerProvider.get());
  }
}

/*
 * Bundles the Firebase app, the deferred core, the transport factory and its deferred counterpart,
 * the remote config manager, the config resolver and the session manager into package-visible
 * final fields. It only stores them and never reads them itself. Each field is assigned from the
 * constructor argument in the same position.
 */
package perf.session;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import deferred.Deferred;
import transport.TransportFactory;

/**
 * Holds what PerfControllerFactory builds it from.
 */
public final class PerfController {
  final FirebaseApp app;
  final Deferred core;
  /**
   * Holds the TransportFactory argument, while transportFactory below holds the Deferred one, so
   * match each field by constructor position rather than by name.
   */
  final TransportFactory executors;
  final Deferred transportFactory;
  final RemoteConfigManager remoteConfigManager;
  final ConfigResolver settings;
  final SessionManager sessionManager;

  public PerfController(
      FirebaseApp app,
      Deferred core,
      TransportFactory executors,
      Deferred transportFactory,
      RemoteConfigManager remoteConfigManager,
      ConfigResolver settings,
      SessionManager sessionManager) {
    this.app = app;
    this.core = core;
    this.executors = executors;
    this.transportFactory = transportFactory;
    this.remoteConfigManager = remoteConfigManager;
    this.settings = settings;
    this.sessionManager = sessionManager;
  }
}

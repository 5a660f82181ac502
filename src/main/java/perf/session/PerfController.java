package perf.session;

import com.google.firebase.d_2;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.config.a_2;
import com.google.firebase.perf.session.SessionManager;

import deferred.Deferred;
import transport.TransportFactory;

/**
 * Holds what PerfControllerFactory builds it from.
 */
public final class PerfController {
  final d_2 app;
  final Deferred core;
  final TransportFactory executors;
  final Deferred transportFactory;
  final RemoteConfigManager remoteConfigManager;
  final a_2 settings;
  final SessionManager sessionManager;

  public PerfController(
      d_2 app,
      Deferred core,
      TransportFactory executors,
      Deferred transportFactory,
      RemoteConfigManager remoteConfigManager,
      a_2 settings,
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

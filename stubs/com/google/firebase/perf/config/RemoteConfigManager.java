package com.google.firebase.perf.config;

/**
 * Stand-in for Firebase Performance's remote config manager, used only as a type.
 */
public class RemoteConfigManager {
}

package com.google.firebase.perf.session;

/**
 * Stand-in for Firebase Performance's session manager, used only as a type.
 */
public class SessionManager {
}

package session;

/**
 * What a session was opened with, handed through to the native component. No fields are read by
 * the controller.
 */
public class SessionData {
}

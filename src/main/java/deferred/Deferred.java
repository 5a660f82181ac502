/*
 * Wraps one component, which get returns as an untyped Object for the caller to cast.
 */
package deferred;

/**
 * A component that has become available.
 */
public interface Deferred {
  Object get();
}

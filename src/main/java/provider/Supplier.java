/*
 * get returns an untyped Object, which the caller casts.
 */
package provider;

/**
 * Provides a value on each get().
 */
public interface Supplier {
  Object get();
}

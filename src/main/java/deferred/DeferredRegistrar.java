/*
 * Callers register a DeferredHandler with whenAvailable, and the handler receives a Deferred whose
 * get gives the component.
 */
package deferred;

/**
 * Hands a component to its handlers once it is available. A handler registered before that
 * waits; one registered after may be called at once.
 */
public interface DeferredRegistrar {
  /**
   * Receives the component when it is available.
   */
  interface DeferredHandler {
    void handle(Deferred deferred);
  }

  void whenAvailable(DeferredHandler handler);
}

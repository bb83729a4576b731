/*
 * Checked exception with a fixed message for starting a service that is already running.
 */
package plugin.errors;

public final class ServiceAlreadyStartedException extends Exception {
  public ServiceAlreadyStartedException() {
    super("The service has already started.");
  }
}

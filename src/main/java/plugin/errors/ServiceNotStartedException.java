/*
 * Checked exception with a fixed message for operations that need the service started first.
 */
package plugin.errors;

public final class ServiceNotStartedException extends Exception {
  public ServiceNotStartedException() {
    super("The service is not started.");
  }
}

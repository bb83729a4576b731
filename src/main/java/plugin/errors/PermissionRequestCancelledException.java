/*
 * Checked exception with a fixed message for a permission dialog that was closed or a cancelled
 * request.
 */
package plugin.errors;

public final class PermissionRequestCancelledException extends Exception {
  public PermissionRequestCancelledException() {
    super("The permission request dialog was closed or the request was cancelled.");
  }
}

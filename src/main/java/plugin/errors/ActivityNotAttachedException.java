/*
 * Checked exception with a fixed message for calls made while no Activity is attached.
 */
package plugin.errors;

public final class ActivityNotAttachedException extends Exception {
  public ActivityNotAttachedException() {
    super("Cannot call method because Activity is not attached to FlutterEngine.");
  }
}

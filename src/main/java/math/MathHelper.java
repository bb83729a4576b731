/*
 * Empty utility holder that cannot be instantiated from outside the class.
 */
package math;

public final class MathHelper {
    private MathHelper() {
        // 防止实例化
    }
}

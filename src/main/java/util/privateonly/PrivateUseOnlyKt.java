/*
 * Two private static functions, each taking one Object argument and always throwing
 * UnsupportedOperationException with the same fixed message.
 */
package util.privateonly;

public final class PrivateUseOnlyKt {
   private static final void privateFunctionFirst(Object $this$privateFunctionFirst) {
      throw new UnsupportedOperationException("This function can only be used privately");
   }

   private static final void privateFunctionSecond(Object $this$privateFunctionSecond) {
      throw new UnsupportedOperationException("This function can only be used privately");
   }
}

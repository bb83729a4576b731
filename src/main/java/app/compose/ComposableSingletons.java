/*
 * Keeps one shared instance per nested entry type. Each nested class builds its own INSTANCE in
 * its static initializer and hides its constructor, so callers get that one object. The outer
 * singleton caches the first entry's instance in a static field and returns it from getFirstEntry.
 * The other four entries are reached through their own INSTANCE fields.
 */
package app.compose;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.annotation.NonNull;

@StabilityInferred(
    parameters = 0
)
public final class ComposableSingletons {
   public static final int $stable = 0;
   @NonNull
   public static final ComposableSingletons INSTANCE = new ComposableSingletons();
   @NonNull
   private static final ComposableSingletons.FirstEntry firstEntry = ComposableSingletons.FirstEntry.INSTANCE;

   private ComposableSingletons() {
   }

   @NonNull
   public final ComposableSingletons.FirstEntry getFirstEntry() {
      return firstEntry;
   }

   @StabilityInferred(
       parameters = 0
   )
   public static final class FirstEntry {
      public static final int $stable = 0;
      @NonNull
      public static final ComposableSingletons.FirstEntry INSTANCE = new ComposableSingletons.FirstEntry();

      /**
       * Private, so INSTANCE is the only FirstEntry. The four classes below follow the same
       * pattern with their own INSTANCE.
       */
      private FirstEntry() {
      }
   }

   @StabilityInferred(
       parameters = 0
   )
   public static final class SecondEntry {
      public static final int $stable = 0;
      @NonNull
      public static final ComposableSingletons.SecondEntry INSTANCE = new ComposableSingletons.SecondEntry();

      private SecondEntry() {
      }
   }

   @StabilityInferred(
       parameters = 0
   )
   public static final class ThirdEntry {
      public static final int $stable = 0;
      @NonNull
      public static final ComposableSingletons.ThirdEntry INSTANCE = new ComposableSingletons.ThirdEntry();

      private ThirdEntry() {
      }
   }

   @StabilityInferred(
       parameters = 0
   )
   public static final class FourthEntry {
      public static final int $stable = 0;
      @NonNull
      public static final ComposableSingletons.FourthEntry INSTANCE = new ComposableSingletons.FourthEntry();

      private FourthEntry() {
      }
   }

   @StabilityInferred(
       parameters = 0
   )
   public static final class FifthEntry {
      public static final int $stable = 0;
      @NonNull
      public static final ComposableSingletons.FifthEntry INSTANCE = new ComposableSingletons.FifthEntry();

      private FifthEntry() {
      }
   }
}

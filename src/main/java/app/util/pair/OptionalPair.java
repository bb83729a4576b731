/*
 * Holds two fixed values, each of which may be a real object, null, or the shared
 * UnsetMarker.INSTANCE that marks it absent. Presence checks compare by reference to that marker,
 * so null counts as present. withFirst and withSecond build new pairs instead of changing this
 * one.
 */
package app.util.pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unset.UnsetMarker;

/** 「欠落（UNSET）」を扱える2要素コンテナ。 */
public final class OptionalPair {
  /**
   * Null is a stored value here and stays distinct from UNSET.
   */
  @Nullable
  private final Object first;
  @Nullable
  private final Object second;

  /**
   * Stores the arguments as given; passing UnsetMarker.INSTANCE marks that slot missing.
   */
  public OptionalPair(@Nullable Object first, @Nullable Object second) {
    this.first = first;
    this.second = second;
  }

  /** second は UNSET とする。 */
  public OptionalPair(@Nullable Object first) { this(first, UnsetMarker.INSTANCE); }

  /**
   * Both slots are UNSET, so hasFirst and hasSecond both return false.
   */
  public OptionalPair() { this(UnsetMarker.INSTANCE, UnsetMarker.INSTANCE); }

  /** true の場合、first は UNSET ではない */
  public final boolean hasFirst() { return first != UnsetMarker.INSTANCE; }
  /** true の場合、second は UNSET ではない */
  public final boolean hasSecond() { return second != UnsetMarker.INSTANCE; }
  @Nullable
  public final Object getFirst() { return  first ; }

  @Nullable
  public final  Object getSecond() { return second; }
  /** first を変更した新インスタンス。 */
  @NonNull
  public final OptionalPair withFirst(@Nullable Object value) { return new OptionalPair(value, this.second); }

  /** second を変更した新インスタンス。 */
  @NonNull
  public final OptionalPair withSecond(@Nullable Object value) { return new OptionalPair(this.first, value); }

}

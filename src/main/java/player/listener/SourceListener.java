/*
 * Single callback reporting a layout's previous and new RefreshState; RestrictTo limits its use to
 * the library, its group and subclasses.
 */
package player.listener;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

public interface SourceListener {

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onSourceChanged(@NonNull RefreshLayout oldLayout, @NonNull RefreshState oldState, @NonNull RefreshState state);
}

/*
 * Supplies a view on request; the result may be null, so callers must check it.
 */
package app.view;

import android.view.View;

import androidx.annotation.Nullable;

public interface ViewProvider {

    @Nullable
    View getView();
}

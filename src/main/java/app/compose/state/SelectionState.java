/*
 * Read-only view of per-index selection flags plus their count.
 */
package app.compose.state;

import androidx.compose.ui.h_2;

public interface SelectionState {
    @h_2
    boolean isSelectedAt(int i);

    int size();
}

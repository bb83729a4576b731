/*
 * Immutable pair of a name and its count, both fixed at construction and read through getters.
 */
package app.model;

import androidx.annotation.NonNull;

public final class NamedCount {
    private final String name;
    private final int count;

    public NamedCount(@NonNull String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}

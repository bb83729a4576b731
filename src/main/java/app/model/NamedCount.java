package app.model;

import androidx.annotation.o0_2;

/**
 * Immutable pair; equals and hashCode are the Object identity versions, not value-based.
 */
public final class NamedCount {
    private final String name;
    private final int count;

    public NamedCount(@o0_2 String name, int count) {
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

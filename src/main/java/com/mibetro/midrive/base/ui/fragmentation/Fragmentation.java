/*
 * Holds the app-wide default fragment animations in one lazily created instance; until install
 * runs, getDefault returns an instance with all four animations 0. install replaces the instance
 * each time it is called, so later callers of getDefault see the newest values.
 */
package com.mibetro.midrive.base.ui.fragmentation;

import androidx.annotation.AnimRes;

/**
 * App-wide settings of the fragment stack: the default animations of start/pop.
 * Set once at start: {@code Fragmentation.builder().animation(...).install()}.
 */
public class Fragmentation {

    private static volatile Fragmentation instance;

    @AnimRes
    int enter;
    @AnimRes
    int exit;
    @AnimRes
    int popEnter;
    @AnimRes
    int popExit;

    private Fragmentation(Builder builder) {
        enter = builder.enter;
        exit = builder.exit;
        popEnter = builder.popEnter;
        popExit = builder.popExit;
    }

    /**
     * Double-checked locking on the volatile instance, so concurrent first calls build a single
     * default.
     */
    public static Fragmentation getDefault() {
        if (instance == null) {
            synchronized (Fragmentation.class) {
                if (instance == null) {
                    instance = new Fragmentation(new Builder());
                }
            }
        }
        return instance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        int enter;
        int exit;
        int popEnter;
        int popExit;

        /**
         * enter/popExit animate the started fragment in and out, popEnter/exit the one below it.
         */
        public Builder animation(@AnimRes int enter, @AnimRes int popExit, @AnimRes int popEnter, @AnimRes int exit) {
            // The parameter order (enter, popExit, popEnter, exit) differs from the field order;
            // callers must pass the animations in this order.
            this.enter = enter;
            this.popExit = popExit;
            this.popEnter = popEnter;
            this.exit = exit;
            return this;
        }

        public Fragmentation install() {
            synchronized (Fragmentation.class) {
                instance = new Fragmentation(this);
                return instance;
            }
        }
    }
}

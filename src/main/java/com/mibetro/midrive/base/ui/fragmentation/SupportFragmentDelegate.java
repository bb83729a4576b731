package com.mibetro.midrive.base.ui.fragmentation;

/**
 * Per-fragment switches of the fragment stack (animation, swipe back) and its state queries.
 */
public class SupportFragmentDelegate {

    private final SupportFragment fragment;
    private boolean animationEnabled = true;
    private boolean swipeBackEnabled = true;

    SupportFragmentDelegate(SupportFragment fragment) {
        this.fragment = fragment;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    public boolean isSupportVisible() {
        return fragment.isSupportVisible();
    }

    /**
     * True when there is a fragment below this one to go back to.
     */
    public boolean canPop() {
        return fragment.isAdded() && fragment.getParentFragmentManager().getBackStackEntryCount() > 0;
    }

    public void pop() {
        fragment.pop();
    }
}

/*
 * Static fragment-stack operations on an androidx FragmentManager, keyed by class name. Every add
 * or replace tags the fragment with tagOf, and start and replace name their back-stack entry with
 * that same tag. That shared tag is what lets find look a fragment up and lets popTo unwind to it.
 * Commits allow state loss, while pop and popTo do nothing once the manager has saved its state.
 * top and dispatchBackPressed scan the manager's fragments from the end, and the back press
 * recurses into each top fragment's child manager.
 */
package com.mibetro.midrive.base.ui.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * The fragment-stack operations shared by {@link SupportActivity} and {@link SupportFragment}, on
 * androidx FragmentManager. Fragments are tagged with their class name; a started fragment goes
 * into its starter's container and onto the back stack, its starter hidden below it.
 */
final class TransactionHelper {

    private TransactionHelper() {
    }

    static String tagOf(Fragment fragment) {
        return fragment.getClass().getName();
    }

    /**
     * The root is attached at once, so its host can ask it (its title) as soon as this returns.
     */
    static void loadRoot(FragmentManager fm, int containerId, Fragment root) {
        // A fragment already carrying this class's tag stops the add, so calling this again with a
        // root of the same class never puts a second copy in the container.
        if (fm.findFragmentByTag(tagOf(root)) != null) {
            return;
        }
        fm.beginTransaction().add(containerId, root, tagOf(root)).commitNowAllowingStateLoss();
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, Fragment... fragments) {
        FragmentTransaction ft = fm.beginTransaction();
        // Everything happens in one transaction: each fragment not yet added is added with its
        // class-name tag. Only the one at showPosition is shown and the rest are hidden, so an
        // out-of-range position hides them all.
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = fragments[i];
            if (!f.isAdded()) {
                ft.add(containerId, f, tagOf(f));
            }
            if (i == showPosition) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void showHide(FragmentManager fm, Fragment show, Fragment hide) {
        FragmentTransaction ft = fm.beginTransaction().show(show);
        // With a distinct hide target, only that one is hidden. Otherwise every other added
        // fragment whose id equals show's, that is, one sharing its container, is hidden.
        if (hide != null && hide != show) {
            ft.hide(hide);
        } else {
            for (Fragment f : fm.getFragments()) {
                if (f != show && f.isAdded() && f.getId() == show.getId()) {
                    ft.hide(f);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void start(FragmentManager fm, Fragment from, Fragment to, boolean hideFrom, boolean animate) {
        // A fragment's id is the container view id it was added to, so the new fragment lands in
        // the same container as its starter.
        int containerId = from != null ? from.getId() : 0;
        FragmentTransaction ft = fm.beginTransaction();
        Fragmentation config = Fragmentation.getDefault();
        // Animation runs only when it is requested and the target has not switched it off through
        // its delegate, when the target is a SupportFragment. A zero enter animation in the global
        // config skips custom animations altogether.
        boolean animated = animate && !(to instanceof SupportFragment && !((SupportFragment) to).getSupportDelegate().isAnimationEnabled());
        if (animated && config.enter != 0) {
            ft.setCustomAnimations(config.enter, config.exit, config.popEnter, config.popExit);
        }
        ft.add(containerId, to, tagOf(to));
        if (from != null && hideFrom) {
            ft.hide(from);
        }
        // The entry is named with the target's tag, and that name is what popTo later matches.
        ft.addToBackStack(tagOf(to));
        ft.commitAllowingStateLoss();
    }

    static void replace(FragmentManager fm, Fragment from, Fragment to, boolean addToBackStack) {
        int containerId = from != null ? from.getId() : 0;
        FragmentTransaction ft = fm.beginTransaction().replace(containerId, to, tagOf(to));
        if (addToBackStack) {
            ft.addToBackStack(tagOf(to));
        }
        ft.commitAllowingStateLoss();
    }

    static boolean pop(FragmentManager fm) {
        // The check returns false and pops nothing when the stack is empty or the state is already
        // saved. popBackStack itself runs asynchronously.
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    static void popTo(FragmentManager fm, Class<?> target, boolean includeTarget) {
        if (fm.isStateSaved()) {
            return;
        }
        // POP_BACK_STACK_INCLUSIVE also removes the entry named after target, while flag 0 stops
        // just above it.
        fm.popBackStack(target.getName(), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        // The lookup goes by tag first. If that fails, it scans for any instance of cls, and
        // because the loop never breaks, the last match in the list is returned.
        Fragment f = fm.findFragmentByTag(cls.getName());
        if (f == null) {
            for (Fragment candidate : fm.getFragments()) {
                if (cls.isInstance(candidate)) {
                    f = candidate;
                }
            }
        }
        return (T) f;
    }

    /**
     * The topmost shown SupportFragment (the last one added that is not hidden).
     */
    static SupportFragment top(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    /**
     * Offers the back press to the topmost fragment, its own children first.
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        SupportFragment top = top(fm);
        if (top == null) {
            return false;
        }
        // The top fragment's child manager is asked first, recursively down to the deepest visible
        // level. Only if none of them consumes the press does top's own onBackPressedSupport
        // decide.
        if (top.isAdded() && dispatchBackPressed(top.getChildFragmentManager())) {
            return true;
        }
        return top.onBackPressedSupport();
    }
}

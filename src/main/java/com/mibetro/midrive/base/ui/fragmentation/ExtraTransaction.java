/*
 * Collects optional custom animations and then starts a fragment from the one it was made for.
 * With all four animations zero it uses TransactionHelper.start, as SupportFragment.start does;
 * otherwise it builds the add transaction itself in the starter's container. startForResult writes
 * the same request-code and requester-tag argument keys that SupportFragment reads in onDestroy,
 * so results flow back the same way.
 */
package com.mibetro.midrive.base.ui.fragmentation;

import android.os.Bundle;

import androidx.annotation.AnimRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Starts that differ from {@link SupportFragment#start}: own animations, or the starter kept
 * visible below.
 */
public class ExtraTransaction {

    /**
     * These keys must match SupportFragment's, which reads them when the started fragment is
     * destroyed.
     */
    private static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";
    private static final String ARG_REQUESTER = "fragmentation_arg_requester";

    private final SupportFragment from;
    private int enter;
    private int exit;
    private int popEnter;
    private int popExit;

    ExtraTransaction(SupportFragment from) {
        this.from = from;
    }

    public ExtraTransaction setCustomAnimations(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
        return this;
    }

    public void start(SupportFragment to) {
        commit(to, true);
    }

    public void startForResult(SupportFragment to, int requestCode) {
        Bundle args = to.getArguments();
        if (args == null) {
            args = new Bundle();
            to.setArguments(args);
        }
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_REQUESTER, from.getTag());
        commit(to, true);
    }

    /**
     * Starts the fragment above this one without hiding this one (it stays drawn below, e.g. a
     * map).
     */
    public void startDontHideSelf(SupportFragment to) {
        commit(to, false);
    }

    private void commit(SupportFragment to, boolean hideFrom) {
        if (enter == 0 && exit == 0 && popEnter == 0 && popExit == 0) {
            // All-zero animations mean none were set; hideFrom is passed through unchanged.
            TransactionHelper.start(from.getParentFragmentManager(), from, to, hideFrom, true);
            return;
        }
        FragmentManager fm = from.getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .add(from.getId(), to, TransactionHelper.tagOf(to));
        if (hideFrom) {
            ft.hide(from);
        }
        ft.addToBackStack(TransactionHelper.tagOf(to)).commitAllowingStateLoss();
    }
}

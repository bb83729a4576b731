package com.mibetro.midrive.base.ui.fragmentation;

/**
 * Starts that differ from {@link SupportFragment#start}.
 */
public class ExtraTransaction {

    private final SupportFragment from;

    ExtraTransaction(SupportFragment from) {
        this.from = from;
    }

    /**
     * Starts the fragment above this one without hiding this one (it stays drawn below, e.g. a
     * map).
     */
    public void startDontHideSelf(SupportFragment to) {
        TransactionHelper.start(from.getParentFragmentManager(), from, to, false, true);
    }
}

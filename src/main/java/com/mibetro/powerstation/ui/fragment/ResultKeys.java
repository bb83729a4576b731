/*
 * Holds two private string keys, "result_list" and "param2", as not-null constants.
 */
package com.mibetro.powerstation.ui.fragment;

public final class ResultKeys {
    @org.jetbrains.annotations.NotNull
    private static final String RESULT_LIST_KEY = "result_list";

    @org.jetbrains.annotations.NotNull
    private static final String PARAM2_KEY = "param2";
}

/*
 * Holds two private string keys, "param1" and "param2", as not-null constants.
 */
package com.mibetro.powerstation.ui.fragment;

public final class FragmentParamKeys {

    @org.jetbrains.annotations.NotNull
    private static final String PARAM1_KEY = "param1";
    @org.jetbrains.annotations.NotNull
    private static final String PARAM2_KEY = "param2";

}

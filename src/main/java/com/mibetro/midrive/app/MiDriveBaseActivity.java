/*
 * Abstract base extending BaseFragment that adds no members of its own.
 */
package com.mibetro.midrive.app;

import com.mibetro.midrive.base.ui.BaseFragment;

public abstract class MiDriveBaseActivity extends BaseFragment {

}

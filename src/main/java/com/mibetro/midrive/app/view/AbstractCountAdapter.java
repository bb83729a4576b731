/*
 * Base list adapter whose subclasses must also report a count through getItemCount.
 */
package com.mibetro.midrive.app.view;

import android.widget.BaseAdapter;

public abstract class AbstractCountAdapter extends BaseAdapter {
    public abstract int getItemCount();

}

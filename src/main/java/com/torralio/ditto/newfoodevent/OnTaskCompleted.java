/*
 * Callback that hands back a result object together with an Android Adapter and a TextView.
 */
package com.torralio.ditto.newfoodevent;

import android.widget.Adapter;
import android.widget.TextView;

public interface OnTaskCompleted {
    void onTaskCompleted(Object carbscount, Adapter getadapter, TextView getText);
}

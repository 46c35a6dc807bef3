package com.belrotor.gifmaker.listener;

import android.view.View;

/**
 * Row click of a list. isLongClick is true when the row was long pressed.
 */
public interface ItemClickListener {

    void onClick(View view, int position, boolean isLongClick);
}

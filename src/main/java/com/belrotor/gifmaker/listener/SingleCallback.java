package com.belrotor.gifmaker.listener;

/**
 * A callback with three values, e.g. (selected, item, position) from an adapter.
 */
public interface SingleCallback<T, V, K> {

    void onSingleCallback(T t, V v, K k);
}

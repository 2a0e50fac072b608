/*
 * Pairs a key with a value in two public, mutable fields.
 */
package com.norsanix.android.ui.whiteboard.model;

public class ErrorHolder<K, V> {
    public K key;
    public V value;

    public ErrorHolder(K key, V value) {
        this.key = key;
        this.value = value;
    }
}

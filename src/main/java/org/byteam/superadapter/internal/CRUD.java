/*
 * Declares list-style operations over items of type T: adding one or many, removing by item or
 * position, lookup, replacing by position or item, inserting and clearing.
 */
package org.byteam.superadapter.internal;

import java.util.List;

public interface CRUD<T> {

    void add(T item);

    void addAll(List<T> items);

    void remove(T item);

    void remove(int position);

    boolean contains(T item);

    void set(int position, T item);

    void set(T oldItem, T newItem);

    void insert(int position, T item);

    void replaceAll(List<T> items);

    void clear();

}

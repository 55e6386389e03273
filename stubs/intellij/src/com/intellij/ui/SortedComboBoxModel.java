// Stand-in for the IntelliJ Platform class com.intellij.ui.SortedComboBoxModel: a combo-box model kept in comparator order.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SortedComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
    private final List<T> items = new ArrayList<>();
    private final Comparator<? super T> comparator;
    private T selected;

    public SortedComboBoxModel(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    public void add(T item) {
        int index = 0;
        while (index < items.size() && comparator.compare(items.get(index), item) <= 0) {
            index++;
        }
        items.add(index, item);
        fireIntervalAdded(this, index, index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setSelectedItem(Object item) {
        selected = (T) item;
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public T getSelectedItem() {
        return selected;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public T getElementAt(int index) {
        return items.get(index);
    }
}

/*
 * Keeps repository elements in a Serializable TreeMap keyed by integer, so entries are iterated in
 * ascending key order. addItem and removeItem also work after the map has been set to null:
 * addItem creates a new map and removeItem does nothing. getKey does a linear reverse lookup by
 * equality. equals and hashCode depend only on the map's contents.
 */
package com.torlelin.STAintellij.ui.devices.dump.repository;

import java.io.Serializable;
import java.util.Objects;
import java.util.TreeMap;

public class RepositoryPersistence implements Serializable {
    private TreeMap<Integer, RepositoryElement> repositoryElements = new TreeMap<>();

    public RepositoryPersistence() {

    }

    public TreeMap<Integer, RepositoryElement> getRepositoryElements() {
        return repositoryElements;
    }

    public void setRepositoryElements(TreeMap<Integer, RepositoryElement> repositoryElements) {
        this.repositoryElements = repositoryElements;
    }

    /**
     * Putting a key that is already present replaces its element, so each key holds at most one
     * element.
     */
    public void addItem(Integer key, RepositoryElement value) {
        if (repositoryElements == null) {
            repositoryElements = new TreeMap<>();
        }
        repositoryElements.put(key, value);
    }

    public void removeItem(Integer key) {
        if (repositoryElements == null) {
            return;
        }
        repositoryElements.remove(key);
    }

    /**
     * Walks the keys in ascending order and returns the first key whose element equals value, or
     * null when none matches. The map and every stored element must be non-null, because each
     * stored element's equals is called.
     */
    public Integer getKey(RepositoryElement value) {
        for (Integer key : repositoryElements.keySet()) {
            if (repositoryElements.get(key).equals(value)) {
                return key;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(repositoryElements, ((RepositoryPersistence) o).repositoryElements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repositoryElements);
    }
}

/*
 * Keeps a saved repository of XPath elements, stored in its own file under the
 * RepositoryPersistence name, in step with a RepositoryWindow tree table. The persisted map of
 * integer keys to elements is what getState returns. Each add, remove or swap edits that map
 * first, then mirrors the change in the window and regenerates a virtual file. Loaded state
 * reaches the window through loadState or initRepositoryWindow, whichever runs once both the
 * window and the state exist. The edit methods return false, without touching anything, until a
 * window is registered.
 */
package com.torlelin.STAintellij.service;

import com.torlelin.STAintellij.ui.devices.dump.repository.RepositoryElement;
import com.torlelin.STAintellij.ui.devices.dump.repository.RepositoryPersistence;
import com.torlelin.STAintellij.ui.devices.dump.repository.RepositoryWindow;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javafx.scene.control.TreeItem;

import org.jetbrains.annotations.Nullable;

@State(
        name = "RepositoryPersistence",
        storages = {@Storage("experitest_repository.xml")}
)
public class RepositoryService implements PersistentStateComponent<RepositoryPersistence> {

    private static final Logger LOG = Logger.getInstance(RepositoryService.class);

    // While this is null, each edit method returns false at once.
    private RepositoryWindow repositoryWindow = null; // set through initRepositoryWindow

    // Null until loadState runs or the first edit creates an empty one.
    private RepositoryPersistence repositoryPersistence;

    // Registering the window also fills it from any state loaded earlier.
    public void initRepositoryWindow(RepositoryWindow repositoryWindow){
        this.repositoryWindow = repositoryWindow;
        loadContentFromState(this.repositoryPersistence);
    }


    // msg must look like page.name: the text before the first dot becomes the page and the rest
    // the element name, so "Login.submit" gives page "Login" and name "submit". A msg without a
    // dot makes substring throw, and the method logs the error and returns false. A new key is one
    // past the largest existing key, starting at 1, so keys 1 and 4 give 5 even though 2 and 3 are
    // free.
    public boolean addRepositoryElement(String msg, String xpath, HashMap<String,String> currentTableComponentsHashMap){
        if(repositoryWindow == null)
            return false;
        if(this.repositoryPersistence == null){
            this.repositoryPersistence = new RepositoryPersistence();
        }
        try {
            String page = msg.substring(0, msg.indexOf("."));
            RepositoryElement newRepositoryElement = new RepositoryElement("",msg.substring(msg.indexOf(".")+1),"XPath",xpath,page,currentTableComponentsHashMap);
            Integer key = 1;
            if(repositoryPersistence.getRepositoryElements().size() != 0)
                key = Collections.max(repositoryPersistence.getRepositoryElements().keySet())+1;
            repositoryPersistence.addItem(key,newRepositoryElement);
            repositoryWindow.addToTreeTable(newRepositoryElement);
            repositoryWindow.createVirtualFile(newRepositoryElement);
            return true;
        }
        catch (Exception e){
            LOG.warn("Unable to add new repository element.Reason:" + e.getMessage());
            LOG.debug(e);
        }
        return false;
    }

    // Finds the element's key by value, removes it from the map, then removes the item from the
    // tree and regenerates the virtual file for that element; any exception is logged and gives
    // false.
    public boolean removeRepositoryElement(TreeItem<RepositoryElement> repositoryElementTreeItem) {
        if (repositoryWindow == null)
            return false;
        if(this.repositoryPersistence == null){
            this.repositoryPersistence = new RepositoryPersistence();
        }
        try{
            Integer key = this.repositoryPersistence.getKey(repositoryElementTreeItem.getValue());
            this.repositoryPersistence.removeItem(key);
            this.repositoryWindow.removeFromTreeTable(repositoryElementTreeItem);
            this.repositoryWindow.createVirtualFile(repositoryElementTreeItem.getValue());
            return true;
        }
        catch (Exception e){
            LOG.warn("Unable to remove repository elements.Reason:" + e.getMessage());
            LOG.debug(e);
        }
        return false;
    }

    // Swaps two elements, looking both up under the first item's page root. Their map entries
    // exchange keys so the saved order follows, and the two tree items swap positions.
    public boolean swapRepositoryElements(TreeItem<RepositoryElement> repositoryElementTreeItem,TreeItem<RepositoryElement> targetTreeItem) {
        if (repositoryWindow == null)
            return false;
        if(this.repositoryPersistence == null){
            this.repositoryPersistence = new RepositoryPersistence();
        }
        try{
            RepositoryElement repositoryElement1 = repositoryElementTreeItem.getValue(), repositoryElement2= targetTreeItem.getValue();
            TreeItem<RepositoryElement> pageRootElement = this.repositoryWindow.getPageRoot(repositoryElementTreeItem.getValue().getPage());
            int index1 = pageRootElement.getChildren().indexOf(repositoryElementTreeItem);
            int index2 = pageRootElement.getChildren().indexOf(targetTreeItem);
            int key1 = this.repositoryPersistence.getKey(repositoryElement1), key2 = this.repositoryPersistence.getKey(repositoryElement2);
            // Writing each element under the other's key exchanges their order without touching
            // other entries.
            this.repositoryPersistence.getRepositoryElements().put(key2,repositoryElement1);
            this.repositoryPersistence.getRepositoryElements().put(key1,repositoryElement2);
            this.repositoryWindow.removeFromTreeTable(targetTreeItem);
            this.repositoryWindow.removeFromTreeTable(repositoryElementTreeItem);
            // The indices were taken before both removals, and inserting at the lower index first
            // keeps them valid. With [a,X,b,Y,c], X at 1 and Y at 3, removal leaves [a,b,c],
            // adding Y at 1 gives [a,Y,b,c], and adding X at 3 gives [a,Y,b,X,c].
            if(index1 < index2){
                pageRootElement.getChildren().add(index1, targetTreeItem);
                pageRootElement.getChildren().add(index2,repositoryElementTreeItem);
            }
            else{
                pageRootElement.getChildren().add(index2,repositoryElementTreeItem);
                pageRootElement.getChildren().add(index1, targetTreeItem);
            }

            this.repositoryWindow.createVirtualFile(repositoryElement1);
            return true;
        }
        catch (Exception e){
            LOG.warn("Unable to swap repository elements.Reason:" + e.getMessage());
            LOG.debug(e);
        }
        return false;
    }

    // Does nothing unless both a window and a state are present.
    private void loadContentFromState(RepositoryPersistence repositoryPersistence){
        if(repositoryWindow != null && repositoryPersistence != null){
            Collection<RepositoryElement> repositoryElementCollection = repositoryPersistence.getRepositoryElements().values();
            for(RepositoryElement repositoryElement : repositoryElementCollection){
                repositoryWindow.addToTreeTable(repositoryElement);
            }
        }
    }

    @Nullable
    @Override
    public RepositoryPersistence getState() {
        return this.repositoryPersistence;
    }

    @Override
    public void loadState(RepositoryPersistence state) {
        LOG.info("Loading Repository state...");
        this.repositoryPersistence = state;
        loadContentFromState(this.repositoryPersistence);
    }

    public void noStateLoaded() {
        LOG.info("No repository state found...");
    }

}

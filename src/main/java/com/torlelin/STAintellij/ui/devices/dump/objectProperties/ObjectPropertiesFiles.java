/*
 * Rebuilds the text file of one repository page from the elements the repository window currently
 * lists for that page, and writes it into the project's pages folder. The content is built on the
 * calling thread. The file write is queued with invokeLater and run inside a write action, as IDE
 * file writes need. A failed write is logged, not thrown to the caller.
 */
package com.torlelin.STAintellij.ui.devices.dump.objectProperties;

import com.torlelin.STAintellij.ui.devices.dump.DumpManager;
import com.torlelin.STAintellij.ui.devices.dump.repository.RepositoryElement;
import com.torlelin.STAintellij.ui.devices.dump.repository.RepositoryWindow;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes, for each page of the object repository, the file {@code pages/<page>.txt} of the project:
 * one line per element of the page, "element TAB By TAB Identification".
 */
public class ObjectPropertiesFiles {
    private static final Logger LOG = Logger.getInstance(ObjectPropertiesFiles.class);
    private static final String PAGE_FILE_EXTENSION = ".txt";

    private final RepositoryWindow repositoryWindow;

    public ObjectPropertiesFiles(RepositoryWindow repositoryWindow) {
        this.repositoryWindow = repositoryWindow;
    }

    /**
     * The whole file of the element's page is rewritten, not only this element's line. For
     * example, page "Login" with two elements gives Login.txt with two lines. A null field is
     * written as "null", since StringBuilder appends it that way.
     */
    public void createVirtualFile(RepositoryElement repositoryElement) {
        String page = repositoryElement.getPage();
        StringBuilder content = new StringBuilder();
        for (RepositoryElement element : repositoryWindow.getChildren(page)) {
            content.append(element.getElement()).append('\t')
                    .append(element.getBy()).append('\t')
                    .append(element.getIdentification()).append('\n');
        }
        // The bytes are fixed before the write is queued, so the later write uses the content as
        // it was at call time, even if the repository changes in between.
        byte[] bytes = content.toString().getBytes(StandardCharsets.UTF_8);
        ApplicationManager.getApplication().invokeLater(() -> ApplicationManager.getApplication().runWriteAction(() -> {
            try {
                VirtualFile pagesDir = DumpManager.getOrCreatePagesDir(this, repositoryWindow.getProject());
                // findOrCreateChildData reuses an existing page file, and setBinaryContent
                // replaces its whole content, so no old lines stay behind.
                pagesDir.findOrCreateChildData(this, page + PAGE_FILE_EXTENSION).setBinaryContent(bytes);
            } catch (IOException exception) {
                // The warning carries only the message; the stack trace goes to the debug level on
                // the next line.
                LOG.warn("Unable to write the page file of " + page + ". Reason:" + exception.getMessage());
                LOG.debug(exception);
            }
        }));
    }
}

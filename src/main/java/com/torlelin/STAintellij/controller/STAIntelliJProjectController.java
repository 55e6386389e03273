/*
 * Project-level component that collects the names of temporary dump files and, when asked, deletes
 * the matching .dump files from the project's dump folder. The name list is static, so names
 * registered from any project are shared by every instance. Each name is tried against whichever
 * project is being cleaned.
 */
package com.torlelin.STAintellij.controller;

import com.torlelin.STAintellij.ui.devices.dump.DumpManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;

public class STAIntelliJProjectController implements ProjectComponent {
    private static final Logger LOG = Logger.getInstance(STAIntelliJProjectController.class);
    /**
     * Names are stored without the .dump extension, which is appended at deletion. This class only
     * adds entries and never removes them.
     */
    private static ArrayList<String> temporaryDumpFiles = new ArrayList<>();


    public void registerDumpFileForCleanup(String fileName) {
        temporaryDumpFiles.add(fileName);
    }


    /**
     * Package-private; the application controller calls it when a project is closing.
     */
    void cleanupTemporaryDumpFiles(Project project) {
        if (project == null) {
            return;
        }
        try {
            for (String dumpFile : temporaryDumpFiles) {

                VirtualFile pagesDir = getPagesDir(project);
                if (pagesDir != null) {
                    VirtualFile vFile = pagesDir.findChild(dumpFile + ".dump");

                    if (vFile != null) {
                        // VFS deletion must run inside a write action on the UI thread.
                        // invokeAndWait makes each deletion finish before the next name is
                        // checked.
                        ApplicationManager.getApplication().invokeAndWait(() ->
                            ApplicationManager.getApplication().runWriteAction(() -> {
                                try {
                                    vFile.delete(null);
                                    LOG.info("Dump Files Deleted");
                                } catch (IOException e) {
                                    LOG.warn("Unable to cleanup Dump file...");
                                    LOG.debug(e);
                                }
                            }));
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn("Skipping temp file cleaning..-");
            LOG.debug(e);

        }
    }

    /**
     * Returns a direct child directory of the project base whose name equals DUMP_PROJECT_FOLDER,
     * ignoring case, or null if there is none.
     */
    private VirtualFile getPagesDir(Project project) {
        VirtualFile[] children = project.getBaseDir().getChildren();
        for (VirtualFile virtualFile : children) {
            if (virtualFile.isDirectory() && virtualFile.getName().equalsIgnoreCase(DumpManager.DUMP_PROJECT_FOLDER)) {
                return virtualFile;
            }
        }
        return null;
    }
}

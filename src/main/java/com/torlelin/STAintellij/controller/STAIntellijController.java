/*
 * Application-wide component whose getters look up the plugin's services through ServiceManager on
 * each call instead of holding references. Its only behaviour is in initComponent, which listens
 * for closing projects and hands each one to that project's STAIntelliJProjectController so
 * temporary dump files are removed.
 */
package com.torlelin.STAintellij.controller;

import com.torlelin.STAintellij.service.CloudService;
import com.torlelin.STAintellij.service.ProxyService;
import com.torlelin.STAintellij.service.RemoteDebugService;
import com.torlelin.STAintellij.service.RepositoryService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.VetoableProjectManagerListener;

import org.jetbrains.annotations.NotNull;

/**
 * The STA Intellij Controller is a general application wide controller. It gives
 * access to the repository service and the other plugin services.
 * <p>
 * It also registers a project listener that cleans up temporary dump files when a project is closing
 */
public class STAIntellijController implements ApplicationComponent {

    private static final Logger LOG = Logger.getInstance(STAIntellijController.class);

    /**
     * Callers do not construct this class; the platform creates the registered component, which is
     * reached through INSTANCE().
     */
    private STAIntellijController() {
    }

    /**
     * Looks up the registered component from the application on every call.
     */
    public static STAIntellijController INSTANCE() {
        return ApplicationManager.getApplication().getComponent(STAIntellijController.class);
    }


    @NotNull
    @Override
    public String getComponentName() {
        return "Experitest Cloud Connect";
    }

    @Override
    public void initComponent() {
        LOG.info("Initiating the controller...");
        // canClose returns true, so this listener never blocks a project from closing; it only
        // acts in projectClosing.
        ProjectManager.getInstance().addProjectManagerListener(new VetoableProjectManagerListener() {
            @Override
            public boolean canClose(@NotNull Project project) {
                return true;
            }

            @Override
            public void projectClosing(Project project) {
                LOG.info("Initiating the controller...");
                // Expects the project component to be registered for every project. The closing
                // project is passed so cleanup searches that project's dump folder.
                STAIntelliJProjectController projectComponent = project.getComponent(STAIntelliJProjectController.class);
                projectComponent.cleanupTemporaryDumpFiles(project);
            }
        });
    }

    /**
     * Returns the application's service instance, so all callers share one
     * DumpPropertiesWindowController and its window state.
     */
    public DumpPropertiesWindowController getDumpPropertiesWindowService() {
        return ServiceManager.getService(DumpPropertiesWindowController.class);
    }

    public CloudService getCloudConnectService() {
        return ServiceManager.getService(CloudService.class);
    }

    public ProxyService getCloudProxyService() {
        return ServiceManager.getService(ProxyService.class);
    }

    public RepositoryService getRepositoryService() {
        return ServiceManager.getService(RepositoryService.class);
    }

    public RemoteDebugService getRemoteDebugService() {
        return ServiceManager.getService(RemoteDebugService.class);
    }

}

/*
 * Keeps one live cloud connection for the IDE plugin and persists the credentials that opened it
 * through IntelliJ's state mechanism under the CloudConfig name. Each connect path builds a new
 * Cloud and then stores a CloudConfig with the url, user, password, project id or access key;
 * getState hands that config to IntelliJ for saving. On startup loadState passes the saved config
 * to connectCloudFromState, which picks an access-key login, then a project-scoped basic login,
 * then a plain basic login. The query methods read the current cloud field, and most of them
 * return null when no connection exists.
 */
package com.torlelin.STAintellij.service;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.cloud.v2.AccessKeyCloudAuthentication;
import com.torlelin.cloud.v2.BasicCloudAuthentication;
import com.torlelin.cloud.v2.BasicCloudAuthenticationWithProject;
import com.torlelin.cloud.v2.Cloud;
import com.torlelin.cloud.v2.CloudAuthentication;
import com.torlelin.cloud.v2.CloudErrorListener;
import com.torlelin.cloud.v2.CloudException;
import com.torlelin.cloud.v2.Devices;
import com.torlelin.cloud.v2.ProxyInformation;
import com.torlelin.cloud.v2.pojo.Device;
import com.torlelin.cloud.v2.pojo.Project;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@State(
        name = "CloudConfig",
        storages = {@Storage("experitest.xml")}
)
public class CloudService implements PersistentStateComponent<CloudConfig> {

    private static final Logger LOG = Logger.getInstance(CloudService.class);

    // Taken from the controller when the service is created; getProxyInformation is asked again on
    // every connect, so each new Cloud uses the proxy settings current at that moment.
    private ProxyService proxyService = STAIntellijController.INSTANCE().getCloudProxyService();

    // Credentials of the latest login, and also the object IntelliJ persists; null until a connect
    // method or loadState sets it.
    private CloudConfig intellijCloudStorage;

    // The open connection, or null when disconnected; the connect methods close a previous
    // connection before replacing it.
    private Cloud cloud;


    private CloudService() {
        LOG.info("Initializing the Experitest Cloud Service...");
    }

    // Shared by every IntelliJCloud; errors reported by the cloud client are only logged here, not
    // rethrown.
    private static final CloudErrorListener CLOUD_ERROR_LISTENER = new CloudErrorListener() {
        @Override
        public void errorOccurred(Cloud cloud, Exception e) {
            LOG.error("Error occured", e);
        }
    };

    // Used for project-scoped and access-key logins; it passes the shared error listener and a
    // fixed 60 to the base constructor, while a plain basic login uses the three-argument Cloud
    // constructor.
    private static class IntelliJCloud extends Cloud {
        public IntelliJCloud(String url, CloudAuthentication cloudAuthentication, ProxyInformation proxyInformation) {
            super(url, cloudAuthentication, CloudService.CLOUD_ERROR_LISTENER, 60, proxyInformation);
        }

    }

    // Any null argument skips the attempt and returns false; the credentials are written to
    // storage only after a successful login.
    public boolean connectToCloud(String url, String userName, String password) {
        boolean cloudConnectResult = false;
        if (url != null && userName != null && password != null) {
            cloudConnectResult = connectToCloudUsingBasicAuthentication(url, userName, password);
            if(cloudConnectResult)
                intellijCloudStorage = new CloudConfig(url, userName, password);
            }
        return cloudConnectResult;
    }

    // Success means the server returns a current user with a non-null project array. Credentials
    // are stored here only when no config exists yet, and connectToCloud overwrites them after
    // success. A CloudException is logged and turned into false; other exceptions propagate.
    public boolean connectToCloudUsingBasicAuthentication(String url, String userName, String password) throws IllegalStateException {
        try {
            BasicCloudAuthentication basicCloudAuthentication = new BasicCloudAuthentication(userName, password);

            if (cloud != null) {
                cloud.close();

            }
            this.cloud = new Cloud(url, basicCloudAuthentication, this.proxyService.getProxyInformation());
            if(intellijCloudStorage == null)
                intellijCloudStorage = new CloudConfig(url,userName,password);
            return cloud.currentUser() != null && cloud.currentUser().getProjects() != null;
        } catch (CloudException cloudException) {
            LOG.warn("cloud login with basic authentication failed. Reason:" + cloudException.getMessage());
            LOG.debug(cloudException);
            return false;
        }
    }

    // Two-step login used when restoring a project-scoped config. A plain basic login first
    // fetches the user's projects so the project name can be found from the id, then the
    // project-scoped login replaces that connection. If the id matches no project, the name passed
    // on is null.
    private boolean cloudConnectUsingBasicAuthenticationWithProject(String url, String userName, String password, long projectID) {
        if (connectToCloudUsingBasicAuthentication(url, userName, password)) {
            return connectToCloudUsingBasicAuthenticationWithProject(url, userName, password, projectID,getProjectNameFromID(this.cloud.currentUser().getProjects(),projectID));

        } else {
            return false;
        }
    }

    public boolean connectToCloudUsingBasicAuthenticationWithProject(String url, String userName, String password, long projectID, String projectName) throws IllegalStateException {
        try {
            // A non-positive project id is rejected only when a name is also given: id 0 with name
            // "A" returns false, while id 0 with a null name goes on to connect.
            if (url == null || userName == null || password == null || (projectID <= 0L && projectName != null)) {
                return false;
            }
            BasicCloudAuthenticationWithProject basicCloudAuthenticationWithProject = new BasicCloudAuthenticationWithProject(userName, password, projectID, projectName);

            if (cloud != null) {
                cloud.close();
            }

            this.cloud = new IntelliJCloud(url, basicCloudAuthenticationWithProject,this.proxyService.getProxyInformation());

            // Success needs both a current user and a password held by the cloud. The stored
            // config then records the project id and the access key the server reports. Because
            // connectCloudFromState checks for an access key first, the next restore of this
            // config logs in with that key rather than the password.
            if (this.cloud.currentUser() != null && this.cloud.getPassword() != null) {
                this.intellijCloudStorage = new CloudConfig(url, userName, password, projectID);
                this.intellijCloudStorage.setAccessKey(this.cloud.currentUser().getAccessKey());
                return true;
            } else {
                return false;
            }
        } catch (CloudException cloudException) {
            LOG.warn("cloud login with password failed. Reason:" + cloudException.getMessage());
            LOG.debug(cloudException);
            return false;
        }
    }

    // Returns nothing; a null url or key leaves the state unchanged. The stored config keeps the
    // url, the previously stored user name (or an empty string), project id -1 and the
    // server-reported access key, and drops the password. A CloudException is logged and rethrown,
    // and connectCloudFromState turns it into false.
    public void connectToCloudUsingAccessKey(String url, String accessKey) {
        try {
            Cloud cloud = cloudConnectionUsingAccessKey(url, accessKey);
            if (cloud != null) {
                LOG.info("Connected to the cloud account using access key...");
                this.cloud = cloud;
                this.intellijCloudStorage = new CloudConfig(url, getUserNameFromIntellijCloudStorage(), null, -1L, cloud.currentUser().getAccessKey());
            }



        } catch (CloudException cloudException) {
            LOG.warn("cloud login with accesskey failed. Status Code:" + cloudException.getStatusCode());
            LOG.debug(cloudException);
            throw cloudException;
        }
    }

    // Opens a throwaway connection with the key and closes it at once, leaving the service's own
    // connection and stored config untouched.
    public boolean testCloudConnectionWithAccessKey(String url,String accessKey){
        Cloud cloud = new Cloud(url,new AccessKeyCloudAuthentication(accessKey),this.proxyService.getProxyInformation());
        boolean creationResult = cloud != null;
        cloud.close();
        return creationResult;
    }

    // Returns null when the url or key is null, so the caller changes nothing.
    private Cloud cloudConnectionUsingAccessKey(String url, String accessKey) {
        Cloud cloud = null;
        if (url != null && accessKey != null) {

            AccessKeyCloudAuthentication accessKeyCloudAuthentication = new AccessKeyCloudAuthentication(accessKey);

            cloud = new IntelliJCloud(url, accessKeyCloudAuthentication, this.proxyService.getProxyInformation());

        }
        return cloud;
    }

    // Keeps the config object but asks it to clear itself; uninstallCloudConfig differs only in
    // calling clearAll instead.
    public void clearCloudConfig() {
        if (cloud != null) {
            cloud.close();
            this.cloud = null;
        }
        if (intellijCloudStorage != null) {
            intellijCloudStorage.clearCloudConfig();
        }

    }

    public void uninstallCloudConfig() {
        if (cloud != null) {
            cloud.close();
            this.cloud = null;
        }
        if (this.intellijCloudStorage != null) {
            this.intellijCloudStorage.clearAll();
        }

    }

    public Devices getDevices() {
        if (this.cloud == null) {
            return null;
        } else {
            return this.cloud.devices();
        }
    }
    // Fetches the full device list on every call and returns the first uid that matches without
    // regard to case; a null uid never matches, so the result is then null.
    public Device getDevice(String uid) {
        if (this.cloud == null) {
            return null;
        } else {
            for(Device device : this.cloud.devices().get()){
                if(device.getUid().equalsIgnoreCase(uid)){
                    return device;
                }
            }
            return null;
        }
    }

    // Wraps the user's project array in a fixed-size list view.
    public List<Project> getAllProjects(){
        if (this.cloud == null) {
            return null;
        } else {
            return Arrays.asList(this.cloud.currentUser().getProjects());
        }
    }

    // Returns the project whose id equals the id the connection was opened with, or null when none
    // matches.
    public Project getActiveProject() {
        for(Project prj : getAllProjects()){
            if(prj.getId() == getCloud().getProjectId()){
                return prj;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public CloudConfig getState() {
        return this.intellijCloudStorage;
    }

    // After a successful restore the connect methods have replaced intellijCloudStorage, so the
    // saved url and user name are copied back onto it. This matters for the access-key path, which
    // can only take the user name from storage that may still be empty at load time. On failure
    // the saved config is kept as it is, so the same config is returned by getState and can be
    // saved again.
    @Override
    public void loadState(CloudConfig state) {
        LOG.info("Loading the cloud account ...");
        if(connectCloudFromState(state)){
            LOG.info("Logged into the the cloud account with Authentication type :" + (this.cloud !=null ? this.cloud.getAuthenticationType().toString() : "Unknown"));
            intellijCloudStorage.setUrl(state.getUrl());
            intellijCloudStorage.setUserName(state.getUserName());
        }
        else{
            LOG.warn("Unable to load the cloud connection from existing state ...");
            this.intellijCloudStorage = state;

        }
    }

    public void noStateLoaded() {
        LOG.info("Cloud account is not saved. Skipping the cloud connect...");
    }

    // The order sets priority: a stored access key wins over a project id, and a project id above
    // 0 wins over a plain basic login. Any exception from the access-key path becomes false.
    private boolean connectCloudFromState(CloudConfig cloudConfig) {
        if (cloudConfig.getAccessKey() != null) {
            LOG.debug("Connecting using Token");

            try {
                connectToCloudUsingAccessKey(cloudConfig.getUrl(), cloudConfig.getAccessKey());
                return true;
            } catch (Exception e) {
                return false;
            }
        } else if (cloudConfig.getProjectID() > 0) {
            LOG.debug("Connecting using basic authentication with project");
            return cloudConnectUsingBasicAuthenticationWithProject(cloudConfig.getUrl(), cloudConfig.getUserName(), cloudConfig.getPassword(), cloudConfig.getProjectID());
        } else {
            LOG.debug("Connecting using basic authentication");
            return connectToCloud(cloudConfig.getUrl(), cloudConfig.getUserName(), cloudConfig.getPassword());
        }
    }

    // Linear search by id; returns null when no project matches.
    private String getProjectNameFromID(Project projects[],long projectID){
        for(Project project : projects){
            if(project.getId() == projectID)
                return project.getName();
        }
        return null;
    }

    public Cloud getCloud() {
        return this.cloud;
    }

    // Null while disconnected; after an access-key login the stored password is null as well.
    public String getCloudPassword() {
        return this.isCloudConnected() ? this.intellijCloudStorage.getPassword() : null;
    }


    // These getters never return null: a missing config or field gives an empty string.
    public String getUrlFromIntellijCloudStorage() {
        return (this.intellijCloudStorage == null || this.intellijCloudStorage.getUrl() == null) ? "" : this.intellijCloudStorage.getUrl();
    }

    public String getUserNameFromIntellijCloudStorage() {
        return this.intellijCloudStorage == null || this.intellijCloudStorage.getUserName() == null ? "" : this.intellijCloudStorage.getUserName();
    }

    public String getAccessKeyFromIntellijCloudStorage() {
        return (this.intellijCloudStorage == null || this.intellijCloudStorage.getAccessKey() == null) ? "" : this.intellijCloudStorage.getAccessKey();
    }

    // Connected means a Cloud exists and it reports a current user.
    public boolean isCloudConnected() {
        return this.cloud != null && this.cloud.currentUser() != null;
    }
}

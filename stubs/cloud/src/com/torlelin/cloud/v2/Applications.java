// Replacement for the cloud client library class com.torlelin.cloud.v2.Applications: the cloud's
// applications: list, upload, uninstall from a device, delete.
package com.torlelin.cloud.v2;

import com.torlelin.cloud.v2.pojo.Application;
import com.torlelin.cloud.v2.pojo.ApplicationUpload;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Applications {
    private final Cloud cloud;

    public Applications(Cloud cloud) {
        this.cloud = cloud;
    }

    public List<Application> get() {
        return Arrays.asList(cloud.http.json("GET", "/api/applications", null, Application[].class));
    }

    /** Uploads the file; the cloud takes the name and OS from it. */
    public void upload(long projectId, ApplicationUpload upload) {
        try {
            byte[] content = Files.readAllBytes(upload.getFile().toPath());
            cloud.http.send("POST", "/api/applications?projectId=" + projectId + "&fileName="
                    + URLEncoder.encode(upload.getFile().getName(), StandardCharsets.UTF_8), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void uninstall(int applicationId, int deviceId) {
        cloud.http.send("POST", "/api/devices/" + deviceId + "/uninstall", Map.of("applicationId", applicationId));
    }

    /** An application that the cloud never held, such as a web application the plug-in made, has no cloud id: nothing to delete. */
    public void delete(Application application) {
        if (application.getId() > 0) {
            cloud.http.send("DELETE", "/api/applications/" + application.getId(), null);
        }
    }
}

// Stand-in for the IntelliJ Platform class com.intellij.openapi.components.ServiceManager: the application's services.
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;

public class ServiceManager {
    public static <T> T getService(Class<T> serviceClass) {
        return ApplicationManager.getApplication().getService(serviceClass);
    }
}

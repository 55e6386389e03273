// Stand-in for the IntelliJ Platform class com.intellij.openapi.application.ApplicationManager: holds the running Application.
package com.intellij.openapi.application;

public class ApplicationManager {
    private static volatile Application application = new Application();

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application instance) {
        application = instance;
    }
}

// Stand-in for the IntelliJ Platform annotation com.intellij.openapi.components.Storage (the sandbox stores by State name).
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
    String value() default "";
}

// Stand-in for the IntelliJ Platform annotation com.intellij.util.xmlb.annotations.OptionTag: marks a stored field.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OptionTag {
}

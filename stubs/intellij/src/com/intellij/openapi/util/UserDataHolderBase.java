// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.UserDataHolderBase: the usual base of file editors
// (the sandbox keeps no user data).
package com.intellij.openapi.util;

public class UserDataHolderBase {
}

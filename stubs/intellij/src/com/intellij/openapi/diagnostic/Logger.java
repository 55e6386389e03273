// Stand-in for the IntelliJ Platform class com.intellij.openapi.diagnostic.Logger: writes to idea.log under PathManager.getLogPath().
package com.intellij.openapi.diagnostic;

import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    private static PrintWriter out;
    private static String outPath;
    private final String category;

    private Logger(String category) {
        this.category = category;
    }

    public static Logger getInstance(Class<?> cls) {
        return new Logger("#" + cls.getName());
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    /**
     * Debug lines are always written here, while the platform logger drops them unless debug is on
     * for the category.
     */
    public void debug(String message) {
        log("DEBUG", message, null);
    }

    public void debug(Throwable t) {
        log("DEBUG", "", t);
    }

    public void debug(String message, Throwable t) {
        log("DEBUG", message, t);
    }

    public void info(String message) {
        log("INFO", message, null);
    }

    public void warn(String message) {
        log("WARN", message, null);
    }

    public void warn(Throwable t) {
        log("WARN", "", t);
    }

    public void warn(String message, Throwable t) {
        log("WARN", message, t);
    }

    /**
     * Errors go only to the log file and stderr here, while the platform also reports them to the
     * IDE as internal errors.
     */
    public void error(String message, Throwable t) {
        log("ERROR", message, t);
    }

    private void log(String level, String message, Throwable t) {
        synchronized (Logger.class) {
            File file = new File(PathManager.getLogPath(), "idea.log");
            try {
                if (out == null || !file.getPath().equals(outPath)) {
                    if (out != null) {
                        out.close();
                    }
                    file.getParentFile().mkdirs();
                    out = new PrintWriter(new FileWriter(file, true));
                    outPath = file.getPath();
                }
            } catch (IOException e) {
                System.err.println("Cannot write " + file + ": " + e);
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date());
            out.println(time + " [" + Thread.currentThread().getName() + "] " + level + " - " + category + " - " + message);
            if (t != null) {
                t.printStackTrace(out);
            }
            out.flush();
        }
        if (level.equals("ERROR")) {
            System.err.println("ERROR - " + category + " - " + message);
            if (t != null) {
                t.printStackTrace();
            }
        }
    }
}

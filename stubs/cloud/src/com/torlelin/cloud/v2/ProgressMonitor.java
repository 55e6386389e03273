// Replacement for the cloud client library interface com.torlelin.cloud.v2.ProgressMonitor:
// progress of a long call (support data collection).
package com.torlelin.cloud.v2;

public interface ProgressMonitor {
    void beginTask(int numberOfTasks);

    void worked(int progress);
}

package com.torlelin.STAintellij.ui.devices.dump;

import com.torlelin.STAintellij.ui.devices.dump.filesystem.DumpFile;
import com.intellij.util.messages.Topic;

import javafx.scene.image.Image;

public interface DumpActionNotifier {
    Topic<DumpActionNotifier> CHANGE_ACTION_TOPIC = Topic.create("dump change action", DumpActionNotifier.class);

    /**
     * A dump is to be shown by the dump editor whose component's hash code is {@code dumpID}.
     */
    void newDumpTreeAction(int dumpID, Image image, DumpFile dumpFile, boolean defaultDump);

}

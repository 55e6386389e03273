// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.DumpResponse: a
// device's UI dump, and the non-instrumented one when the default dump has instrumented or web elements.
package com.torlelin.cloud.v2.screen;

import com.torlelin.cloud.v2.dump.DumpNode;

public class DumpResponse {
    private final DumpNode defaultDump;
    private final DumpNode nonInstrumentedDump;

    DumpResponse(DumpNode defaultDump, DumpNode nonInstrumentedDump) {
        this.defaultDump = defaultDump;
        this.nonInstrumentedDump = nonInstrumentedDump;
    }

    public DumpNode getDefaultDump() {
        return defaultDump;
    }

    public boolean hasNonInstrumentedDump() {
        return nonInstrumentedDump != null;
    }

    public DumpNode getNonInstrumentedDump() {
        return nonInstrumentedDump;
    }
}

/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.util.m7m;

import java.io.File;

public class M7MComponent extends File {

    public M7MComponent(File file) {
        super(file.getPath());
    }

    public void setEnvType(int type) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setEnvName(String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getEnvName() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setTargetFile(File file) {
        throw new UnsupportedOperationException("TODO");
    }
}

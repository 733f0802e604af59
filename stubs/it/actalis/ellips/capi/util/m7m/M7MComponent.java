/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.util.m7m.M7MComponent (vendor library): a component file of an M7M envelope.
 */
package it.actalis.ellips.capi.util.m7m;

import java.io.File;

public class M7MComponent extends File {

    private int envType;
    private String envName;
    private File targetFile;

    public M7MComponent(File file) {
        super(file.getPath());
    }

    public void setEnvType(int type) {
        envType = type;
    }

    public void setEnvName(String name) {
        envName = name;
    }

    public String getEnvName() {
        return envName;
    }

    public void setTargetFile(File file) {
        targetFile = file;
    }
}

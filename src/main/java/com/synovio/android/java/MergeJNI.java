package com.synovio.android.java;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;

/**
 * Applies a bsdiff patch (BSDIFF40) to the old file and writes the new one: 0 on success, 1 on
 * failure.
 */
public class MergeJNI {

    public int merge(String oldPath, String newPath, String patchPath) {
        try {
            FileUI.patch(new File(oldPath), new File(newPath), new File(patchPath));
            return 0;
        } catch (Exception e) {
            Deb.e("merge", e.toString());
            return 1;
        }
    }
}

package com.alreza.net;

import java.io.File;

/**
 * A file to upload: the form field it goes in and the server path it is posted to.
 */
public class UploadFile {
    public final File file;
    public final String uploadPostParameter;
    public final String uploadPathTerminator;

    public UploadFile(File file, String uploadPostParameter, String uploadPathTerminator) {
        this.file = file;
        this.uploadPostParameter = uploadPostParameter;
        this.uploadPathTerminator = uploadPathTerminator;
    }

    /**
     * The offset of a clock change within the file, or null; the decoder's prepared files carry
     * none.
     */
    public String getTimeChangeFileOffset() {
        return null;
    }
}

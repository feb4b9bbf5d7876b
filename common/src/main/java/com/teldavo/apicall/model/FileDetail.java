package com.teldavo.apicall.model;

import java.io.File;

/**
 * A file to upload, with the file name and media type to send it under; an empty name or type
 * falls back to the file's own.
 */
public class FileDetail {

    private File file;
    /**
     * Only the OkHttp builders send this name and the media type. The HttpClient builders send the
     * file under its own name.
     */
    private String fileName;
    private String mediaType;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}

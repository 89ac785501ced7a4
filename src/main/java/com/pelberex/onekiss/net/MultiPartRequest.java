/*
 * Contract for a request that gathers text fields and files, each keyed by parameter name, for a
 * multipart upload.
 */
package com.pelberex.onekiss.net;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
    void addStringUpload(String param, String content);
    void addFileUpload(String param, File file);

    Map<String, String> getStringUploads();
    Map<String, File> getFileUploads();
}

package com.cyretra.essenzaapp.request;

import com.a.a.s;
import com.cyretra.essenzaapp.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File Download Requests which does not use GSON response parsing instead stores the response in a file.
 */
public class FileDownloadRequest<T> extends com.a.a.l<T> {
    /**
     * Delivers requestData unchanged, not the file contents, once the write succeeds.
     */
    private final com.a.a.n.b_2<T> listener;
    private T data;
    private String directory;
    private String fileName;

    public FileDownloadRequest(T requestData, String url, String folderDirectory, String folderFileName, com.a.a.n.b_2<T> listener, com.a.a.n.a_2 errorListener) {
        // GET
        super(0, url, errorListener);
        this.listener = listener;
        data = requestData;
        directory = folderDirectory;
        fileName = folderFileName;
        // Allows one retry, so a failed download can be fetched and written twice.
        a(new com.a.a.d_2(AppConfig.timeoutMillis, 1, 1.0F));
    }

    @Override
    protected com.a.a.n<T> a(com.a.a.i response) {
        try {
            // The file is overwritten if it already exists; the directory must already exist.
            File fileToSave = new File(directory, fileName);
            OutputStream output = new FileOutputStream(fileToSave);
            output.write(response.b);
            output.flush();
            // Close is skipped if write or flush throws, leaving the stream open.
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Write failures reach the error listener instead of the response listener.
            return com.a.a.n.a(new s(e));
        }
        return com.a.a.n.a(data, f());
    }

    @Override
    protected void a(T response) {
        listener.a(response);
    }
}

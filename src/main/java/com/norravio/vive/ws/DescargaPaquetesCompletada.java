/*
 * Callbacks reporting a package download's start, progress, outcome and errors.
 */
package com.norravio.vive.ws;

public interface DescargaPaquetesCompletada {
    void startDownload();
    void updateDownload(int totalLength, int totalSize);
    void finishDownload(boolean success);
    void error();
}

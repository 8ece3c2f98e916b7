/*
 * Copies an OkHttp response body to a file in 4096-byte chunks. It can rewrite the whole file, or,
 * when given a DownloadItem, write into a memory-mapped region that starts at the offset already
 * downloaded, so an interrupted download can resume. Both methods return success as a boolean and
 * log any failure instead of rethrowing it, closing their streams in finally.
 */
package com.zenrovik.ads.internal;

import com.zenrovik.ads.internal.model.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import okhttp3.ResponseBody;

/**
 * IO method fire for binary content, such as video/audio/rar and so on
 */
public class IIOUtils {

    public static final int BUFFER_SIZE = 4096;

    public static boolean writeResponseBodyToFile(ResponseBody response, File downloadedFile) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        boolean writeSucceed = false;
        try {

            if (downloadedFile.exists()) {
                downloadedFile.delete();
            }

            inputStream = response.byteStream();
            outputStream = new FileOutputStream(downloadedFile);

            byte[] buffer = new byte[BUFFER_SIZE];

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();
            // Reached only when every read and write has finished, so any exception leaves the
            // result false.
            writeSucceed = true;
        } catch (Throwable e) {
            Log.printStackTrace(e);
        } finally {

            IOUtils.closeStream(inputStream);
            IOUtils.closeStream(outputStream);
        }

        return writeSucceed;
    }

    /**
     * File download from breakpoint
     * @param response HTTP response body
     * @param downloadedFile downloaded file
     * @param item Download state
     * @return if write request succeed
     */
    public static boolean writeResponseBodyToFile(ResponseBody response, File downloadedFile, DownloadItem item) {
        InputStream inputStream = response.byteStream();

        final long PROGRESS = item.getProgress();
        final long LENGTH = item.getContentLength();

        // Zero progress means a fresh download, so an old file is removed; nonzero progress keeps
        // the existing bytes, and only the tail is written.
        if (PROGRESS == 0 && downloadedFile.exists()) {
            downloadedFile.delete();
        }

        RandomAccessFile outputStream = null;

        boolean writeSucceed;
        try {

            outputStream = new RandomAccessFile(downloadedFile, "rwd"); // Persist to disk device instantly
            // Maps only the missing range. For example, progress 1000 and content length 5000 map
            // bytes 1000 to 4999, a 4000-byte window that grows the file to 5000 bytes if needed.
            // If the body sends more bytes than the window holds, put throws and the method
            // returns false.
            MappedByteBuffer byteBuffer = outputStream.getChannel().map(FileChannel.MapMode.READ_WRITE, PROGRESS, (LENGTH - PROGRESS));

            byte[] buffer = new byte[BUFFER_SIZE];

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                byteBuffer.put(buffer, 0, read);
            }

            writeSucceed = true;
        } catch (Throwable e) {
            Log.printStackTrace(e);
            writeSucceed = false;
        } finally {
            IOUtils.closeStream(inputStream);
            IOUtils.closeStream(response);
            IOUtils.closeStream(outputStream);
        }

        return writeSucceed;
    }

}

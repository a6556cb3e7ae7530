/*
 * Groups a full picture and its Mini counterpart, each as a File, a decoded Bitmap and a file
 * name, behind plain get/set pairs. Nothing links the six fields: setting a file does not load or
 * change its bitmap or name, so callers must fill each one, and any of them may be null.
 */
package com.lantebex.app.entity.caldavo;

import android.graphics.Bitmap;

import java.io.File;

public class MyPictureDetails {
    private File file;
    /**
     * Holding a Bitmap here keeps its pixel memory reachable for as long as this object is.
     */
    private Bitmap bitmap;
    private String fileName;
    private File fileMini;
    private Bitmap bitmapMini;
    private String fileNameMini;

    public MyPictureDetails() {
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileMini(File fileMini) {
        this.fileMini = fileMini;
    }

    public File getFileMini() {
        return fileMini;
    }

    public void setBitmapMini(Bitmap bitmapMini) {
        this.bitmapMini = bitmapMini;
    }

    public Bitmap getBitmapMini() {
        return bitmapMini;
    }

    public void setFileNameMini(String fileNameMini) {
        this.fileNameMini = fileNameMini;
    }

    public String getFileNameMini() {
        return fileNameMini;
    }
}

package com.fenmera.hrv.ecgapp.Othors;

import com.fenmera.hrv.ecgapp.MyApplication;

import java.io.File;

/**
 * Where ECG sample files are kept: <app external files dir>/<user>/<date>/<fileName>.
 */
public class FileOper {

    public String getSavePath(String user, String date, String fileName) {
        File dir = new File(MyApplication.getContext().getExternalFilesDir(null), user + File.separator + date);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}

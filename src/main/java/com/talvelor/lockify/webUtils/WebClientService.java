package com.talvelor.lockify.webUtils;

import android.content.Context;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Small helpers shared by the screens: empty checks, the one progress dialog and the app's folders.
 */
public class WebClientService {
    /**
     * Folder under the external files dir that holds the app's own files, e.g. TempImages.
     */
    public static final String appBaseFolder = "Lockify";
    private static SweetAlertDialog progressDialog;

    /**
     * True for null, and for text that is empty once trimmed.
     */
    public static boolean isNull(Object value) {
        return value == null || (value instanceof CharSequence && value.toString().trim().isEmpty());
    }

    /**
     * Shows a progress dialog with the message; one shown earlier is closed first.
     */
    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * The text after the last dot of a file name, e.g. "jpg" for "a.b.jpg"; empty without a dot.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static void createDefaultFolders(Context context) {
        new File(context.getExternalFilesDir(null), appBaseFolder + "/TempImages").mkdirs();
    }
}

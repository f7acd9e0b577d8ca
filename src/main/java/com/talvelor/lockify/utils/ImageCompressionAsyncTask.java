package com.talvelor.lockify.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.talvelor.lockify.R;
import com.talvelor.lockify.activity.ProfileActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Reads the image at the given path, scales it down to MAX_SIDE pixels at most, compresses it to
 * JPEG and stores its Base64 in ProfileActivity.fileBase64Image: slot 0 for imgProfilePhoto, slot 1
 * for imgPaymentQr. The image then shows in that ImageView.
 */
public class ImageCompressionAsyncTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * "imgProfilePhoto" or "imgPaymentQr": the view the next task fills, set before it starts.
     */
    public static String callingImageView;
    public static String callingClass;
    public static String imageName;
    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    private final ProfileActivity activity;
    private final String targetView = callingImageView;
    private String base64;

    public ImageCompressionAsyncTask(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        try (InputStream in = ProfileActivity.getContentResolver(this).openInputStream(Uri.fromFile(new File(paths[0])))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(activity.getString(R.string.titleFile))
                    .setContentText(activity.getString(R.string.contentFileNotFound))
                    .show();
        } else if ("imgProfilePhoto".equals(targetView)) {
            ProfileActivity.fileBase64Image[0] = base64;
            ProfileActivity.imgProfilePhoto.setImageBitmap(bitmap);
        } else if ("imgPaymentQr".equals(targetView)) {
            ProfileActivity.fileBase64Image[1] = base64;
            ProfileActivity.imgPaymentQr.setImageBitmap(bitmap);
        }
    }
}

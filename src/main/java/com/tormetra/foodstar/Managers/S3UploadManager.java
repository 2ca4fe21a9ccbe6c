/*
 * Uploads a picture file to an S3 bucket through the AWS TransferUtility and reports the result by
 * broadcasts restricted to this app. beginUploadOfPost builds the object key and its public URL,
 * starts the transfer and attaches an UploadListener. The listener forwards percentage progress to
 * PublishPictureActivity when that is the context, and broadcasts an error on failure. On
 * completion it broadcasts the URL kept in urlS3.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.tormetra.foodstar.Utils.S3Utils;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.PublishPictureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class S3UploadManager {

    private static final String TAG = "S3UploadManager";
    Context context;
    private TransferUtility transferUtility;
    /**
     * URL of the most recently started upload. It is read only when a transfer completes, so
     * starting a second upload before the first finishes changes the URL that the first completion
     * reports.
     */
    String urlS3;

    public S3UploadManager(Context context) {
        this.context = context;
    }

    public void beginUploadOfPost(Uri filePathUri, String username)
    {
        // A null Uri shows a toast and starts nothing, so no broadcast follows.
        if (filePathUri == null) {
            Toast.makeText(context, "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
            return;
        }
        final File file = new File(filePathUri.getPath());
        transferUtility = S3Utils.getTransferUtility(context);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date date = new Date();
        // The key is the username, a hyphen, the local time down to the second with hyphens
        // between the fields, and .jpg. Keys are therefore unique per user only down to the
        // second.
        String nome = username + "-" + dateFormat.format(date) + ".jpg";
        urlS3 = "https://s3.amazonaws.com/" + getBucketName() + "/" + nome;
        TransferObserver observerProfile = transferUtility.upload(
                getBucketName(), nome, file);
        observerProfile.setTransferListener(new UploadListener(1));
    }

    private String getBucketName() {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", Context.MODE_PRIVATE);
        // Reads the stored server choice, defaulting to PROD's ordinal. The switch has only a
        // default branch, so every stored value yields the same bucket name.
        int tipo = settings.getInt("kFSSharedPreferences_Server", Utils.servidorFoodstar.PROD.ordinal());
        switch (tipo) {
            default:
                return "table4-imagens-teste";
        }
    }

    private class UploadListener implements TransferListener {
        int type;

        public UploadListener(int typeParam) {
            this.type = typeParam;
        }

        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "Error during upload: " + id, e);
            Intent intent = new Intent("BROADCAST_UPLOAD_S3_ERROR");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, total, current));
            // Multiplying by 100 before dividing keeps integer precision. For example, 512 of 2048
            // bytes gives 51200 / 2048 = 25.
            long t0 = current*100;
            long t1 = t0/total;
            int progresso = (int) t1;
            if (context instanceof PublishPictureActivity){
                PublishPictureActivity.setProgressBarProgress(progresso);
            }
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            Log.d(TAG, "onStateChanged: " + id + ", " + state);
            if(state== TransferState.COMPLETED){
                // Only type 1, the type beginUploadOfPost passes, sends BROADCAST_UPLOAD_S3_DONE
                // with urlS3. Other types do nothing on completion.
                switch(type){
                    case 1:
                        Intent intent = new Intent("BROADCAST_UPLOAD_S3_DONE");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("urlS3", urlS3);
                        context.sendBroadcast(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}

package com.tormetra.foodstar.Utils;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Builds the TransferUtility that S3UploadManager sends photos to S3 with: an S3 client signed in
 * through the Cognito identity pool Constants.COGNITO_POOL_ID (region us-east-1, as the pool id
 * says).
 */
public class S3Utils {

    public static TransferUtility getTransferUtility(Context context) {
        Context appContext = context.getApplicationContext();
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                appContext, Constants.COGNITO_POOL_ID, Regions.US_EAST_1);
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        return new TransferUtility(s3, appContext);
    }
}

// Stand-in for the AWS SDK's AmazonS3Client: S3 can't be reached; TransferUtility writes its uploads to a
// local folder instead, so the client only carries the credentials provider it was made with.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;

public class AmazonS3Client {

    private final AWSCredentialsProvider credentialsProvider;

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }
}

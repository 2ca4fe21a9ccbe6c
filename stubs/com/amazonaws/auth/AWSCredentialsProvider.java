// Stand-in for the AWS SDK's AWSCredentialsProvider: what the S3 client is built from. No credentials
// are fetched, as neither Cognito nor S3 can be reached.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}

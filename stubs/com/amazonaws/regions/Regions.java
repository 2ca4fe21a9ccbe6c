// Stand-in for the AWS SDK's Regions: only the region of the app's Cognito identity pool.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}

/*
 * Single-method callback that receives a response body as text.
 */
package com.tormetra.foodstar.WebServices;

public interface RequestCallback
{
    void onSuccess(String response);
}

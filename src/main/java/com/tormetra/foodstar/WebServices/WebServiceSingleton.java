package com.tormetra.foodstar.WebServices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue. It is built on first use from the application context,
 * so the Activity or Service passed in is not kept alive by the queue.
 */
public class WebServiceSingleton {
    private static WebServiceSingleton instance;
    private RequestQueue requestQueue;

    private WebServiceSingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized WebServiceSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new WebServiceSingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}

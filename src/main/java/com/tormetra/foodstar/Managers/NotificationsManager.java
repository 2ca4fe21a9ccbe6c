/*
 * Fetches three kinds of notification data from the web service and delivers each as a
 * package-limited broadcast: the user's own notifications merged with reservations, notifications
 * from followed accounts, and the count of new notifications. Each handler checks a "retry" flag
 * first and, when it is set, repeats the whole call with the same arguments. getMyNotifications is
 * the one chained flow: the notifications reply triggers the reservations request, and both
 * callbacks fill one list that is sorted and broadcast only after the second reply.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.NotificationModel;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager {

    /**
     * Replaced on every public call and read again inside getMyNotifications' first callback. A
     * call made in between therefore changes which client sends the reservations request.
     */
    private WebServiceAPI webServiceAPI;
    Context context;

    public NotificationsManager(Context context) {
        this.context = context;
    }

    /**
     * Builds one list from two requests made in order: a page of the user's own notifications,
     * then reservations. The list is created per call and captured by both callbacks, so each call
     * starts empty.
     */
    public void getMyNotifications(final int pagina) {
        final ArrayList<NotificationModel> notificationList = new ArrayList<>();
        webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.myNotifications(pagina, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject retorno = new JSONObject(response);
                    // Returning here skips the reservations request, and the restarted call builds
                    // a new list.
                    if (retorno.optBoolean("retry")) {
                        Log.d("NOTIFICATION MANAGER: ", "erro do jsessionid");
                        getMyNotifications(pagina);
                        return;
                    } else {
                        // "item" may arrive as an array or as a single object, and both forms are
                        // handled. A reply with neither adds nothing.
                        JSONArray itemJsonList = retorno.optJSONArray("item");
                        if (itemJsonList == null) {
                            JSONObject itemJson = retorno.optJSONObject("item");
                            if (itemJson != null) {
                                NotificationModel notificationModel = new NotificationModel(itemJson);
                                notificationModel.setMyNotification(true);
                                notificationList.add(notificationModel);
                            }
                        } else {
                            for (int i = 0; i < itemJsonList.length(); i++) {
                                NotificationModel notificationModel = new NotificationModel(itemJsonList.optJSONObject(i));
                                notificationModel.setMyNotification(true);
                                notificationList.add(notificationModel);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed notifications reply is only logged. The flow still goes on to
                    // reservations, so the broadcast can hold reservations alone.
                    e.printStackTrace();
                }
                // Sent only after the notifications reply has been processed, so both sets are in
                // the list before sorting.
                webServiceAPI.myReservations(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject retorno = new JSONObject(response);
                            if (retorno.optBoolean("retry")) {
                                Log.d("NOTIFICATION MANAGER: ", "erro do jsessionid");
                                // A retry here restarts the whole method. The notifications
                                // already collected in this list are dropped and fetched again.
                                getMyNotifications(pagina);
                                return;
                            } else {
                                // Reservations are only merged into the first page
                                if (pagina == 1) {
                                    JSONArray itemJsonList = retorno.optJSONArray("item");
                                    if (itemJsonList == null) {
                                        JSONObject itemJson = retorno.optJSONObject("item");
                                        if (itemJson != null) {
                                            NotificationModel notificationModel = new NotificationModel(itemJson);
                                            notificationModel.setMyNotification(true);
                                            notificationList.add(notificationModel);
                                        }
                                    } else {
                                        int itemJsonListLenght = itemJsonList.length();
                                        for (int i = 0; i < itemJsonListLenght; i++) {
                                            NotificationModel notificationModel = new NotificationModel(itemJsonList.optJSONObject(i));
                                            notificationModel.setMyNotification(true);
                                            notificationList.add(notificationModel);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sorts ascending by getDataEnvio and then reverses, giving descending
                        // order. For values 1, 3, 2, the sort yields 1, 2, 3 and the reverse
                        // yields 3, 2, 1.
                        Collections.sort(notificationList, new Comparator<NotificationModel>() {
                            public int compare(NotificationModel lhs, NotificationModel rhs) {
                                return lhs.getDataEnvio().compareTo(rhs.getDataEnvio());
                            }
                        });
                        Collections.reverse(notificationList);
                        Intent intent = new Intent("BROADCAST_MY_NOTIFICATIONS");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("notificationList", notificationList);
                        context.sendBroadcast(intent);
                    }
                });
            }
        });
    }

    /**
     * Fetches one page of notifications from followed accounts and broadcasts them as
     * BROADCAST_NOTIFICATIONS_OTHERS. Unlike getMyNotifications, the models are not marked as the
     * user's own, and a JSON error sends no broadcast at all.
     */
    public void getFollowingNotifications(final int pagina) {
        webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.notificationsFollowing(pagina, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject retorno = new JSONObject(response);
                    if (retorno.optBoolean("retry")) {
                        Log.d("NOTIFICATION MANAGER: ", "erro do jsessionid");
                        getFollowingNotifications(pagina);
                    } else {
                        JSONArray itemJsonList = retorno.optJSONArray("item");
                        ArrayList<NotificationModel> notificationList = new ArrayList<>();
                        if (itemJsonList == null) {
                            JSONObject itemJson = retorno.optJSONObject("item");
                            if (itemJson != null) {
                                NotificationModel notificationModel = new NotificationModel(itemJson);
                                notificationList.add(notificationModel);
                            }
                        } else {
                            int itemJsonListLenght = itemJsonList.length();
                            for (int i = 0; i < itemJsonListLenght; i++) {
                                if (itemJsonList.get(i) != null) {
                                    NotificationModel notificationModel = new NotificationModel((JSONObject) itemJsonList.get(i));
                                    notificationList.add(notificationModel);
                                }
                            }
                        }
                        Intent intent = new Intent("BROADCAST_NOTIFICATIONS_OTHERS");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("notificationList", notificationList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unless the reply asks for a retry, always answers with BROADCAST_NEW_NOTIFICATIONS, using
     * the action name as the extra key as well. A parse failure sends BROADCAST_FAILEDREQUEST
     * instead.
     */
    public void getNewNotifications() {
        webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.getNewNotifications(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject retorno = new JSONObject(response);
                    if (retorno.optBoolean("retry")) {
                        Log.d("NOTIFICATION MANAGER: ", "erro do jsessionid");
                        getNewNotifications();
                    } else {
                        JSONArray itemJsonList = retorno.optJSONArray("item");
                        int notificationCount = 0;
                        // A missing or empty "item" leaves the count at 0.
                        if (itemJsonList != null && itemJsonList.length() > 0) {

                            int numbers[] = new int[itemJsonList.length()];

                            for(int i = 0; i < itemJsonList.length() ; i++){
                                numbers[i] = itemJsonList.optInt(i);
                            }
                            // Only the first entry becomes the count. For example, "item" [5, 2]
                            // gives 5, and a non-numeric first entry gives 0 because optInt falls
                            // back to 0.
                            notificationCount = numbers[0];
                        }
                        Intent intent = new Intent("BROADCAST_NEW_NOTIFICATIONS");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("BROADCAST_NEW_NOTIFICATIONS", notificationCount);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent("BROADCAST_FAILEDREQUEST");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        });
    }
}

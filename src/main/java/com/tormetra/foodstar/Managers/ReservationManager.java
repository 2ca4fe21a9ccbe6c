/*
 * Drives a restaurant booking flow by wrapping WebServiceAPI requests and turning each JSON reply
 * into a broadcast that screens in this app can receive. Every request method puts a fresh
 * WebServiceAPI into the shared wsAPI field and sends one request with an anonymous Volley
 * listener. On a reply whose tipo is OK, the listener walks the item array into a list or a single
 * value and sends it under the extra lista; confirmation uses mensagem instead. The steps narrow
 * in order: restaurants, dates, times, party sizes, tables, then a booking code and its
 * confirmation, and each later step takes the earlier choices as parameters. JSON parse failures
 * are only printed.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.ReservationModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.TableReservationModel;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationManager {

    /**
     * Overwritten by every request method. The chained request in getTableAvailable reads this
     * field only when the first reply arrives, so it uses whichever instance was stored last.
     */
    private WebServiceAPI wsAPI;
    private Context context;

    public ReservationManager(Context context) {
        this.context = context;
    }

    public void getRestaurants() {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getRestaurantsBooking(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any tipo other than OK sends no broadcast, including a missing tipo, which
                    // optString reads as an empty string. Every listener in this class follows
                    // this rule except confirmReservation.
                    if (jsonObject.optString("tipo").equals("OK")) {
                        ArrayList<RestaurantModel> arrayList = new ArrayList();
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            arrayList.add(new RestaurantModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                        }
                        Intent intent = new Intent("BROADCAST_RESTAURANTBOOKING");
                        // Restricting the intent to this app's package keeps the broadcast from
                        // reaching receivers in other apps. Every broadcast in this class is sent
                        // this way.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("lista", arrayList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getReservationDate(final long codigo) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getDate(codigo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            // Keeps only items whose cssClass is exactly disponivel and collects
                            // their dataContraria text. For example, items with cssClass
                            // disponivel, x, disponivel yield a two-element list.
                            if (jsonObject.optJSONArray("item").optJSONObject(i).optString("cssClass").equals("disponivel")) {
                                arrayList.add(jsonObject.optJSONArray("item").optJSONObject(i).optString("dataContraria"));
                            }
                        }
                        Intent intent = new Intent("BROADCAST_DATEBOOKING");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("lista", arrayList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The date is converted with Utils.unconvertDate before it is sent, so it must be in a form
     * that method accepts.
     */
    public void getReservationTime(final long codigo, String date) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getHour(codigo, Utils.unconvertDate(date), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            // disponivel is compared as text, so a JSON boolean true passes,
                            // because optString reads it as "true". False, a missing field or any
                            // other value drops that slot's horario.
                            if (jsonObject.optJSONArray("item").optJSONObject(i).optString("disponivel").equals("true")) {
                                arrayList.add(jsonObject.optJSONArray("item").optJSONObject(i).optString("horario"));
                            }
                        }
                        Intent intent = new Intent("BROADCAST_TIMEBOOKING");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("lista", arrayList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getReservationNumberPeople(final long codigo, String date, String time) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getNumberPeople(codigo, Utils.unconvertDate(date),
                Utils.unconvertTime(time), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<String> arrayList = new ArrayList<>();
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    // Items are read as strings by index, so a numeric entry such
                                    // as 2 arrives as "2".
                                    arrayList.add(jsonObject.optJSONArray("item").optString(i));
                                }
                                Intent intent = new Intent("BROADCAST_NUMBERPEOPLEBOOKING");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("lista", arrayList);
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Converts date and time the same way as getReservationTime and getReservationNumberPeople,
     * but sends numberPeople unchanged.
     */
    public void getReservationTable(final long codigo, String date, final String time, String numberPeople) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getTable(codigo, Utils.unconvertDate(date), Utils.unconvertTime(time),
                numberPeople, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<String> arrayList = new ArrayList<>();
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    arrayList.add(jsonObject.optJSONArray("item").optString(i));
                                }
                                Intent intent = new Intent("BROADCAST_TABLEBOOKING");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("lista", arrayList);
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds an image URL without sending any request. For example, id 7 with mesasVazias false
     * gives the environment base followed by /rest/mapa.Mapa/gerarJpg?id=7&mesasVazias=false.
     */
    public String getTableImage(int id, boolean mesasVazias) {
        return Utils.getEnvironment(context) + "/rest/mapa.Mapa/gerarJpg?id=" + String.valueOf(id) + "&mesasVazias=" + mesasVazias;
    }

    /**
     * Unlike the earlier steps, diaDesejado and horaDesejada are sent as given, with no Utils
     * conversion. Each item of the reply becomes a TableReservationModel.
     */
    public void getEstablishmentID(long codigo, String diaDesejado, String horaDesejada, String numeroPessoas) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getEstabID(codigo, diaDesejado, horaDesejada, numeroPessoas, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        ArrayList<TableReservationModel> arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            arrayList.add(new TableReservationModel(jsonObject.optJSONArray("item").optJSONObject(i)));
                        }
                        Intent intent = new Intent("BROADCAST_RESTIDBOOKING");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("lista", arrayList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only hora goes through Utils.convertSimpleTime. data, numeroPessoas and mesasEscolhidas are
     * sent as given.
     */
    public void getReservationCode(long codigoRestaurante, String data, String hora, String numeroPessoas, String mesasEscolhidas) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getBookingCode(codigoRestaurante, data, Utils.convertSimpleTime(hora), numeroPessoas, mesasEscolhidas, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            arrayList.add(jsonObject.optJSONArray("item").optString(i));
                        }
                        // Only the first item is used as the booking code, and it is sent under
                        // lista as a single String rather than a list.
                        String codigo = arrayList.get(0);
                        Intent intent = new Intent("BROADCAST_BOOKINGCODE");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("lista", codigo);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the other listeners, this one broadcasts BROADCAST_BOOKINGCONFIRM for any reply that
     * parses as JSON, whatever its tipo.
     */
    public void confirmReservation(String codigo, String numTelefoneContato, String restricoesCliente) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.postReservationConfirm(codigo, numTelefoneContato, restricoesCliente, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Stays null when tipo is not OK or when decoding fails, and that null is
                    // still broadcast, so receivers get no mensagem text in those cases.
                    String mensagem = null;
                    if (jsonObject.optString("tipo").equals("OK")) {
                        // A JSON null message reads back from optString as the text null, and it
                        // is replaced here by the default confirmation text.
                        if (jsonObject.optString("mensagem").equals("null")) {
                            mensagem = "Reserva Confirmada";
                        }
                        else {
                            try {
                                mensagem = Utils.getEncodedString(jsonObject.optString("mensagem"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Intent intent = new Intent("BROADCAST_BOOKINGCONFIRM");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("mensagem", mensagem);
                    context.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs two requests in sequence. First comes the availability check. Only when that returns OK
     * does it send getNoTableCode with the same date, time and party size, converted with
     * convertSimpleDate and convertSimpleTime.
     */
    public void getTableAvailable(final long codigoRestaurante, final String data, final String hora, final String numeroPessoas) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getTableAvailable(codigoRestaurante, Utils.convertSimpleDate(data), Utils.convertSimpleTime(hora), numeroPessoas, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        // Issued through the wsAPI field as it stands when the first reply
                        // arrives. Date and time are converted again from the captured final
                        // parameters.
                        wsAPI.getNoTableCode(codigoRestaurante, Utils.convertSimpleDate(data), Utils.convertSimpleTime(hora), numeroPessoas, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optString("tipo").equals("OK")) {
                                        ArrayList<String> arrayList = new ArrayList<>();
                                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                            arrayList.add(jsonObject.optJSONArray("item").optString(i));
                                        }
                                        // As in getReservationCode, only the first item is taken
                                        // and broadcast as a single String.
                                        String codigo = arrayList.get(0);
                                        Intent intent = new Intent("BROADCAST_GETNOTABLECODE");
                                        intent.setPackage(context.getPackageName());
                                        intent.putExtra("lista", codigo);
                                        context.sendBroadcast(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getUserReservations(String login) {

        wsAPI = new WebServiceAPI(context);
        wsAPI.getUserReservations(login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        ArrayList<ReservationModel> arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            arrayList.add(new ReservationModel(jsonObject.optJSONArray("item").optJSONObject(i)));
                        }
                        Intent intent = new Intent("BROADCAST_GETUSERRESERVATIONS");
                        intent.setPackage(context.getPackageName());
                        // The list is serialized to a JSON string with Gson and sent under lista
                        // as text. Receivers therefore parse it back into ReservationModel objects
                        // instead of reading a list extra.
                        Gson gson = new Gson();
                        String listaString = gson.toJson(arrayList);
                        intent.putExtra("lista", listaString);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

package com.tormetra.foodstar.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Static helpers shared by the whole app: server choice and image addresses, the text conversion
 * of reply fields, keyboard and status bar, and the date, time, price and address texts.
 *
 * Booking dates and times (see ReservationManager, NewBookingActivity, FinishBookingActivity and
 * MyBookingsAdapter): the server sends and takes dates as yyyyMMdd ("dataContraria" of
 * listarDiasDisponiveis..., diaDesejado, the "data" of a reservation) and the free hours as HHmm
 * ("horario", horaDesejada). The booking screens show them as dd/MM/yyyy and HH:mm; a reservation
 * is registered with its hour as HH:mm, which is how listarPorCliente gives it back
 * (MyBookingsAdapter reads data + hora as yyyyMMddHH:mm).
 */
public class Utils {

    private static final Locale BRAZIL = new Locale("pt", "BR");
    private static final DateTimeFormatter DATA_SERVIDOR = DateTimeFormat.forPattern("yyyyMMdd");
    private static final DateTimeFormatter DATA_TELA = DateTimeFormat.forPattern("dd/MM/yyyy");
    private static final DateTimeFormatter HORA_SERVIDOR = DateTimeFormat.forPattern("HHmm");
    private static final DateTimeFormatter HORA_TELA = DateTimeFormat.forPattern("HH:mm");

    /**
     * Server the app talks to. The choice is stored as the ordinal under
     * kFSSharedPreferences_Server: 0 test, 1 production, 2 validation.
     */
    public enum servidorFoodstar {
        DEV, PROD, VAL;

        /**
         * Any value other than the DEV or VAL ordinal gives PROD, the default of a fresh install.
         */
        public static servidorFoodstar fromInteger(int x) {
            switch (x) {
                case 0:
                    return DEV;
                case 2:
                    return VAL;
                default:
                    return PROD;
            }
        }
    }

    /**
     * Action on a post or menu item, sent as the ordinal in the ITEM_BROADCAST_TYPE extra.
     */
    public enum typePost {
        Curtida, JaProvei, Quero, Favorito, Saved, Salvar, Remover;

        /**
         * The constant with this ordinal, or null when the value is not one (for example the -1
         * default of a broadcast sent without the extra).
         */
        public static typePost fromType(int x) {
            if (x < 0 || x >= values().length) {
                return null;
            }
            return values()[x];
        }
    }

    /**
     * Volley decodes a reply that names no charset as ISO-8859-1, while the server writes UTF-8.
     * This turns such a text field back into the characters the server meant: its ISO-8859-1
     * bytes are read again as UTF-8 ("SÃ£o" becomes "São"; plain ASCII is unchanged).
     */
    public static String getEncodedString(String text) throws UnsupportedEncodingException {
        return new String(text.getBytes("ISO-8859-1"), "UTF-8");
    }

    /**
     * Base address of the server chosen in the preferences, with no trailing slash: callers, and
     * WebServiceAPI.createURL, append "/rest/...".
     */
    public static String getEnvironment(Context context) {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", 0);
        // A missing entry falls back to the ordinal of PROD, so a fresh install uses production.
        // The stored value is an enum ordinal, so reordering the constants of servidorFoodstar
        // changes which server an already saved value selects.
        int tipo = settings.getInt("kFSSharedPreferences_Server", servidorFoodstar.PROD.ordinal());
        switch (servidorFoodstar.fromInteger(tipo)) {
            case DEV:
                return "http://dev.server.example";
            case VAL:
                return "http://val.server.example";
            // Any value other than DEV or VAL lands on the production base, and that includes PROD
            // itself. Only the production base uses https.
            default:
                return "https://server.example";
        }
    }

    /**
     * Address of an image served by the server from its id.
     */
    public static String getUrlPhotoFromCode(Context context, long id) {
        return getEnvironment(context) + "/rest/Imagem/consultar?id=" + String.valueOf(id);
    }

    /**
     * Paints the status bar with the given colour resource (Android 5.0 and later; older versions
     * keep their bar).
     */
    public static void setColorStatusBar(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
        }
    }

    /**
     * Hides the soft keyboard of the view that has the focus in the activity, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(view, activity);
        }
    }

    /**
     * Hides the soft keyboard of the window the view is in.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Registers a receiver for the app's own broadcasts: from API 33 RECEIVER_NOT_EXPORTED keeps
     * other apps from delivering these actions (and Android 14 refuses a registration that passes
     * no export flag).
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Analytics is not part of this build: the screen view is only written to the log.
     */
    public static void sendGoogleAnalyticsView(String nomeTela, Activity activity) {
        Log.d("Analytics", "View: " + nomeTela);
    }

    /**
     * Size in pixels of a length given in dp on this device's screen (95 dp is 95 px at mdpi, 190
     * px at xhdpi).
     */
    public static int convertPixelsInDp(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Price text in reais. The digits of the price are read as cents, as EditItemActivity reads a
     * price: "12.50" and "R$ 12,50" both give "R$ 12,50".
     */
    public static String convertPreco(String preco) {
        String centavos = preco.replaceAll("[^0-9]", "");
        double valor = centavos.isEmpty() ? 0 : Double.parseDouble(centavos);
        return NumberFormat.getCurrencyInstance(BRAZIL).format(valor / 100);
    }

    /**
     * Address without its trailing " - City - UF" part, as the list form of RestaurantModel does
     * for São Paulo: "Rua Augusta, 100 - Consolação - São Paulo - SP" gives "Rua Augusta, 100 -
     * Consolação". An address without that suffix is returned as it is, so a second call changes
     * nothing.
     */
    public static String convertEndereco(String endereco) {
        return endereco.replaceAll("\\s*-\\s*[^-]*-\\s*[A-Z]{2}\\s*$", "");
    }

    /**
     * Age of a notification from its dataEnvio, which is epoch milliseconds as text, like the
     * other dates in the replies: the first 10 digits are the seconds. Empty when there is no date.
     */
    public static String calculatePostTime(String dataEnvio) {
        if (dataEnvio == null || dataEnvio.length() < 10) {
            return "";
        }
        DateTime data = new DateTime(Long.valueOf(dataEnvio.substring(0, 10)) * 1000);
        return dateBetween(data, new DateTime());
    }

    /**
     * Time passed from inicio to fim as a short text: "agora", "há 5 min", "há 3 h", "há 2 dias",
     * and from a week on the date itself ("21/07/2017").
     */
    public static String dateBetween(DateTime inicio, DateTime fim) {
        int minutos = Minutes.minutesBetween(inicio, fim).getMinutes();
        if (minutos < 1) {
            return "agora";
        }
        if (minutos < 60) {
            return "há " + minutos + " min";
        }
        int horas = Hours.hoursBetween(inicio, fim).getHours();
        if (horas < 24) {
            return "há " + horas + " h";
        }
        int dias = Days.daysBetween(inicio, fim).getDays();
        if (dias < 7) {
            return "há " + dias + (dias == 1 ? " dia" : " dias");
        }
        return DATA_TELA.print(inicio);
    }

    /**
     * A reservation notification's date (tipo 0, yyyyMMdd, shown as dd/MM/yyyy) or hour (tipo 1,
     * HH:mm as the reservation holds it, shown as HH:mm).
     */
    public static String getFormattedDate(int tipo, String valor) {
        if (tipo == 0) {
            return convertSimpleDate(valor);
        }
        return HORA_TELA.print(HORA_TELA.parseDateTime(valor));
    }

    /**
     * The server's free days (yyyyMMdd) as the booking screen shows them (dd/MM/yyyy).
     */
    public static ArrayList<String> convertDate(ArrayList<String> datas) {
        ArrayList<String> convertidas = new ArrayList<>();
        for (String data : datas) {
            convertidas.add(convertSimpleDate(data));
        }
        return convertidas;
    }

    /**
     * The server's free hours (HHmm) as the booking screen shows them (HH:mm).
     */
    public static ArrayList<String> convertTime(ArrayList<String> horas) {
        ArrayList<String> convertidas = new ArrayList<>();
        for (String hora : horas) {
            convertidas.add(convertSimpleTime(hora));
        }
        return convertidas;
    }

    /**
     * A day chosen on the booking screen (dd/MM/yyyy) back in the server's form (yyyyMMdd).
     */
    public static String unconvertDate(String data) {
        return DATA_SERVIDOR.print(DATA_TELA.parseDateTime(data));
    }

    /**
     * An hour chosen on the booking screen (HH:mm) back in the server's form (HHmm).
     */
    public static String unconvertTime(String hora) {
        return HORA_SERVIDOR.print(HORA_TELA.parseDateTime(hora));
    }

    /**
     * One server date (yyyyMMdd) as dd/MM/yyyy.
     */
    public static String convertSimpleDate(String data) {
        return DATA_TELA.print(DATA_SERVIDOR.parseDateTime(data));
    }

    /**
     * One server hour (HHmm) as HH:mm.
     */
    public static String convertSimpleTime(String hora) {
        return HORA_TELA.print(HORA_SERVIDOR.parseDateTime(hora));
    }

    /**
     * The booked day (yyyyMMdd) written out for the booking summary: "21 de julho de 2017".
     */
    public static String convertReservationDate(String data) {
        return DateTimeFormat.forPattern("d 'de' MMMM 'de' yyyy").withLocale(BRAZIL)
                .print(DATA_SERVIDOR.parseDateTime(data));
    }

    /**
     * The booked hour (HHmm) and party size for the booking summary: "20:00 - 2 pessoas".
     */
    public static String convertReservationTime(String hora, String numeroPessoas) {
        return convertSimpleTime(hora) + " - " + numeroPessoas + (numeroPessoas.equals("1") ? " pessoa" : " pessoas");
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the text has only unaccented letters and digits.
     */
    public static boolean isAlphaNumeric(String texto) {
        return texto.matches("[a-zA-Z0-9]*");
    }

    /**
     * An image's file name without its image extension ("prato.jpg" gives "prato"), after the same
     * text conversion as getEncodedString.
     */
    public static String removeImageType(String nome) throws UnsupportedEncodingException {
        return getEncodedString(nome).replaceAll("(?i)\\.(jpe?g|png|gif|bmp|webp)$", "");
    }

    /**
     * Gives a GridView placed inside a scrolling layout the height of all its rows, so it shows
     * every item instead of scrolling on its own. The rows are taken as high as the first item.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int colunas) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View item = adapter.getView(0, null, gridView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int linhas = (adapter.getCount() + colunas - 1) / colunas;
        int espaco = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? gridView.getVerticalSpacing() : 0;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = item.getMeasuredHeight() * linhas + espaco * (linhas - 1)
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }
}

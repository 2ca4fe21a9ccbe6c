/*
 * Runs a step-by-step flow for posting a photo of a menu item: it first opens the capture screen,
 * then lets the user pick city, establishment type, establishment, category and item through one
 * shared picker activity. The estado field records the current step, each onActivityResult branch
 * stores the pick, clears every later pick and advances estado, and setupLayout repaints the
 * buttons for that step. A menuItem intent extra prefills the choices and starts the flow at
 * FINISHED or CHOOSE_ITEM. Publishing hands the photo to S3UploadManager, and broadcast receivers
 * registered in onStart carry the flow through the server registration of the post and back to the
 * main tabs.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tormetra.foodstar.Managers.PhotoUploadManager;
import com.tormetra.foodstar.Managers.S3UploadManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.CategoriaComItensModel;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.Model.ItemMenuModel;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ProgressDialogNoText;
import com.tormetra.foodstar.Utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.logging.Handler;

public class PublishPictureActivity extends AppCompatActivity {

    private static final String TAG = PublishPictureActivity.class.getSimpleName();

    private Activity activity = this;

    /**
     * Each picker launch uses its own request code so onActivityResult can tell which step a
     * returned result belongs to.
     */
    private final static int PICK_IMAGE_REQUEST_CODE = 9721;
    private final static int PICK_CITY_REQUEST_CODE  = 9722;
    private final static int PICK_TYPE_REQUEST_CODE  = 9723;
    private final static int PICK_ESTABLISHMENT_REQUEST_CODE = 9724;
    private final static int PICK_CATEGORY_REQUEST_CODE      = 9725;
    private final static int PICK_ITEM_REQUEST_CODE          = 9726;

    /**
     * The step values are ordered as the flow runs and are read by setupLayout; the same numbers
     * are also sent as the pickerPhase extra to PickersPublishPictureActivity.
     */
    private final static int CHOOSE_CITY          = 0;
    private final static int CHOOSE_TYPE          = 1;
    private final static int CHOOSE_ESTABLISHMENT = 2;
    private final static int CHOOSE_CATEGORY      = 3;
    private final static int CHOOSE_ITEM          = 4;
    private final static int FINISHED             = 5;

    private ImageView publishPreviewPhotoImg;

    private LinearLayout escolherCidadeContainer;
    private Button escolherCidadeBtn;
    private LinearLayout escolherTipoContainer;
    private Button escolherTipoBtn;
    private LinearLayout escolherEstabelecimentoContainer;
    private Button escolherEstabelecimentoBtn;
    private LinearLayout escolherCategoriaContainer;
    private Button escolherCategoriaBtn;
    private LinearLayout escolherItemContainer;
    private Button escolherItemBtn;

    private ImageView publicarActionVoltarImg;
    private ImageView actionBarTitleimg;

    private ImageView checkItem;
    private ImageView checkEstabelecimento;
    private ImageView checkCategoria;
    private ImageView checkTipo;

    private Button publishPicturebtn;

    private CityModel cidade;
    private String establishmentType;
    private RestaurantModel establishment;
    private CategoriaComItensModel categoria;
    private ItemMenuModel item;

    private MenuItemModel menuItem;

    private Uri photoUri;

    /**
     * Current step of the flow, one of the CHOOSE_* values or FINISHED; set in onCreate and after
     * each successful pick, then read by setupLayout.
     */
    private int estado;

    private Gson gson;

    private S3UploadManager s3UploadManager;
    private PhotoUploadManager photoUploadManager;

    /**
     * Set true when an upload starts and reset only by the S3 error receiver, so repeated taps on
     * the publish button cannot start a second upload while one is running.
     */
    private boolean isUploading = false;

    private ProgressDialogNoText dialog;

    private UserManager userManager;

    /**
     * Static so the static setProgressBarProgress can reach it; it holds the bar of the most
     * recently created instance of this activity.
     */
    private static ProgressBar progressBar;
    private Handler progressBarHandler;
    private int progressBarStatus = 0;

    private long fileSize = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_picture);
        Utils.setColorStatusBar(activity, R.color.redCell);
        // Installed before any view work so that a crash later in this method is also handled by
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));
        Utils.sendGoogleAnalyticsView("PostPhoto", activity);

        gson = new Gson();
        s3UploadManager    = new S3UploadManager(this);
        photoUploadManager = new PhotoUploadManager(activity);
        userManager        = new UserManager(activity);

        // Initial value only; both branches of the menuItem check below overwrite it before
        // setupLayout runs.
        estado = CHOOSE_CITY;

        publishPreviewPhotoImg = (ImageView) findViewById(R.id.publishPreviewPhotoImg);
        publicarActionVoltarImg = (ImageView) findViewById(R.id.action_1);
        actionBarTitleimg       = (ImageView) findViewById(R.id.titleImg);
        actionBarTitleimg.setVisibility(View.GONE);

        checkItem             = (ImageView) findViewById(R.id.checkItem);
        checkEstabelecimento  = (ImageView) findViewById(R.id.checkEstabelecimento);
        checkCategoria        = (ImageView) findViewById(R.id.checkCategoria);

        escolherEstabelecimentoContainer = (LinearLayout) findViewById(R.id.escolherEstabelecimentoContainer);
        escolherCategoriaContainer       = (LinearLayout) findViewById(R.id.escolherCategoriaContainer);
        escolherItemContainer            = (LinearLayout) findViewById(R.id.escolherItemContainer);

        escolherCidadeBtn          = (Button) findViewById(R.id.escolherCidadeBtn);
        escolherTipoBtn            = (Button) findViewById(R.id.escolherTipoBtn);
        escolherEstabelecimentoBtn = (Button) findViewById(R.id.escolherEstabelecimentoBtn);
        escolherCategoriaBtn       = (Button) findViewById(R.id.escolherCategoriaBtn);
        escolherItemBtn            = (Button) findViewById(R.id.escolherItemBtn);

        publishPicturebtn = (Button) findViewById(R.id.publishPicturebtn);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setScaleY(4f);

        // Despite the view's back-icon id, this listener reopens the capture screen with the same
        // 1200 x 1200 minimum and isFreePost false as the launch at the end of onCreate, so the
        // user can retake the photo.
        publicarActionVoltarImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(activity, CaptureImage.class);
                intent.putExtra("minWidth", 1200);
                intent.putExtra("minHeight", 1200);
                intent.putExtra("isFreePost", false);
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
                Utils.hideKeyboard(activity);
            }
        });

        // The select methods ignore their View argument, so these listeners pass null.
        escolherEstabelecimentoContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectEstabelecimento(null);
            }
        });
        escolherCategoriaContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectCategoria(null);
            }
        });
        escolherItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectItem(null);
            }
        });

        publishPicturebtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A post is uploaded only when no upload is running, an item has been chosen and a
                // photo has been returned by the capture screen; otherwise the tap does nothing.
                if (!isUploading) {
                    if (item != null) {
                        SharedPreferences prefs = getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", MODE_PRIVATE);
                        // The stored username is sent along with the photo URI to the S3 upload.
                        String username = prefs.getString("kFSSharedPreferences_Username", "");

                        if(photoUri != null){
                            // The dialog stays up until one of the upload receivers dismisses it.
                            dialog = ProgressDialogNoText.show(activity, "", "");
                            s3UploadManager.beginUploadOfPost(photoUri, username);
                            isUploading = true;

                        }
                    }
                }
            }
        });

        // When opened for a specific menu item, the establishment, category and item are taken
        // from it and painted directly here instead of through setupLayout.
        if (getIntent().getParcelableExtra("menuItem") != null) {
            menuItem = getIntent().getParcelableExtra("menuItem");
            item = new ItemMenuModel(menuItem);
            estado = FINISHED;
            // Users whose stored role is "restaurante" never see the establishment row in this
            // mode.
            if (userManager.getPapelOnSharedPreferences().equals("restaurante")) {
                escolherEstabelecimentoContainer.setVisibility(View.GONE);
            } else {
                escolherEstabelecimentoBtn.setTextColor(getResources().getColor(R.color.greenDefault));
                escolherEstabelecimentoBtn.setText(menuItem.getNomeEstabelecimento());
                checkEstabelecimento.setVisibility(View.VISIBLE);
            }
            escolherCategoriaBtn.setTextColor(getResources().getColor(R.color.greenDefault));
            escolherCategoriaBtn.setText(menuItem.getCategoria());
            checkCategoria.setVisibility(View.VISIBLE);
            escolherItemBtn.setTextColor(getResources().getColor(R.color.greenDefault));
            // The item label falls back from getTitulo to getTituloWTE; when both are null the
            // item step stays open and estado becomes CHOOSE_ITEM.
            if (menuItem.getTitulo() != null) {
                escolherItemBtn.setText(menuItem.getTitulo());
                checkItem.setVisibility(View.VISIBLE);
                publishPicturebtn.setBackgroundColor(getResources().getColor(R.color.greenDefault));
            } else if(menuItem.getTituloWTE() != null) {
                escolherItemBtn.setText(menuItem.getTituloWTE());
                checkItem.setVisibility(View.VISIBLE);
                publishPicturebtn.setBackgroundColor(getResources().getColor(R.color.greenDefault));
            } else {
                estado = CHOOSE_ITEM;
            }
        } else {
            // Without a menuItem the city and type steps are skipped; selectEstabelecimento then
            // sends no cidadeId and the type "ATIVOS".
            estado = CHOOSE_ESTABLISHMENT;
        }

        // The capture screen is launched on every creation, so each visit starts by taking or
        // choosing a photo; cancelling it leaves the activity in onActivityResult.
        Intent intent = new Intent(activity, CaptureImage.class);
        intent.putExtra("minWidth", 1200);
        intent.putExtra("minHeight", 1200);
        intent.putExtra("isFreePost", false);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);

        // Runs after the branches above so the chosen starting step is painted; for the FINISHED
        // prefill case it changes nothing because menuItem is set.
        setupLayout();
    }


    /**
     * Opens the picker in its city phase; the result comes back under PICK_CITY_REQUEST_CODE.
     */
    public void selectCidade(View v){
        Intent intent = new Intent(activity, PickersPublishPictureActivity.class);
        intent.putExtra("pickerPhase", CHOOSE_CITY);
        startActivityForResult(intent, PICK_CITY_REQUEST_CODE);
    }
    public void selectTipo(View v){
        Intent intent = new Intent(activity, PickersPublishPictureActivity.class);
        intent.putExtra("pickerPhase", CHOOSE_TYPE);
        startActivityForResult(intent, PICK_TYPE_REQUEST_CODE);
    }
    /**
     * cidadeId is added only after a city has been picked, and the type defaults to "ATIVOS" until
     * one is chosen.
     */
    public void selectEstabelecimento(View v){
        Intent intent = new Intent(activity, PickersPublishPictureActivity.class);
        intent.putExtra("pickerPhase", CHOOSE_ESTABLISHMENT);
        if (cidade != null) {
            intent.putExtra("cidadeId", cidade.getId());
        }
        intent.putExtra("establishmentType", establishmentType != null ? establishmentType : "ATIVOS");
        startActivityForResult(intent, PICK_ESTABLISHMENT_REQUEST_CODE);
    }
    /**
     * Does nothing until an establishment has been picked; the cast selects the Parcelable
     * overload of putExtra.
     */
    public void selectCategoria(View v){
        if (establishment != null) {
            Intent intent = new Intent(activity, PickersPublishPictureActivity.class);
            intent.putExtra("pickerPhase", CHOOSE_CATEGORY);
            intent.putExtra("establishment", (Parcelable) establishment);
            startActivityForResult(intent, PICK_CATEGORY_REQUEST_CODE);
        }
    }
    /**
     * Does nothing until a category has been picked, so the item step cannot be opened ahead of
     * its category.
     */
    public void selectItem(View v){
        if (categoria != null) {
            Intent intent = new Intent(activity, PickersPublishPictureActivity.class);
            intent.putExtra("pickerPhase", CHOOSE_ITEM);
            intent.putExtra("categoria", (Parcelable) categoria);
            startActivityForResult(intent, PICK_ITEM_REQUEST_CODE);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the image result handles RESULT_CANCELED; a cancelled picker leaves every earlier
        // choice as it was.
        if(requestCode == PICK_IMAGE_REQUEST_CODE){

            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "uri: " + data.getData().toString());
                photoUri = data.getData();
                // Both Universal Image Loader caches are cleared for this file path so that an
                // image cached earlier under the same path is not shown in place of the new one.
                MemoryCacheUtils.removeFromCache(photoUri.getPath(), ImageLoaderAS.getInstance(activity).getMemoryCache());
                DiskCacheUtils.removeFromCache(photoUri.getPath(), ImageLoaderAS.getInstance(activity).getDiskCache());

                WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point point = new Point();
                // Screen size; the preview is made square with the screen width
                display.getSize(point);
                // The preview height is set to the screen width to make it square, e.g. a 1080 px
                // wide screen gives a 1080 x 1080 preview.
                int w = point.x;
                publishPreviewPhotoImg.getLayoutParams().height = w;
                publishPreviewPhotoImg.requestLayout();

                // The file at the returned URI's path is decoded and shown in the preview.
                Bitmap bitmap = BitmapFactory.decodeFile(photoUri.getPath());
                publishPreviewPhotoImg.setImageBitmap(bitmap);

            } else if(resultCode == Activity.RESULT_CANCELED) {
                // Leaving the capture screen without a photo ends this flow and returns to the
                // main tabs with goHome set, clearing activities above the tabs.
                Intent i = new Intent(activity, TabsMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("goHome", true);
                startActivity(i);
                activity.finish();
            }

        } else if (requestCode == PICK_CITY_REQUEST_CODE) {

            if(resultCode == Activity.RESULT_OK) {
                // The city arrives as a JSON string and is parsed with Gson, while the other
                // pickers return Parcelables.
                cidade = gson.fromJson(data.getStringExtra("cidade"), CityModel.class);
                // Every later choice is cleared, so item is null again and publishing stays
                // blocked until the item step is redone.
                establishmentType = null;
                establishment = null;
                categoria   = null;
                item        = null;
                estado      = CHOOSE_TYPE;
                setupLayout();
            }

        } else if (requestCode == PICK_TYPE_REQUEST_CODE) {

            if(resultCode == Activity.RESULT_OK){
                // Changing the type clears the establishment, category and item picked for the
                // previous type.
                establishmentType = data.getStringExtra("tipo");
                establishment = null;
                categoria   = null;
                item        = null;
                estado      = CHOOSE_ESTABLISHMENT;
                setupLayout();
            }

        } else if (requestCode == PICK_ESTABLISHMENT_REQUEST_CODE) {

            if(resultCode == Activity.RESULT_OK){
                // A new establishment clears category and item because they were chosen from the
                // previous establishment's menu.
                establishment = data.getParcelableExtra("establishment");
                categoria   = null;
                item        = null;
                estado      = CHOOSE_CATEGORY;
                setupLayout();

            }

        } else if (requestCode == PICK_CATEGORY_REQUEST_CODE) {

            if(resultCode == Activity.RESULT_OK){
                // A new category clears the item, which must then be picked again from this
                // category.
                categoria = data.getParcelableExtra("categoria");
                item      = null;
                estado    = CHOOSE_ITEM;
                setupLayout();
            }

        } else if (requestCode == PICK_ITEM_REQUEST_CODE) {

            if(resultCode == Activity.RESULT_OK){
                // Picking an item completes the flow; estado FINISHED lets setupLayout enable the
                // publish button.
                item = data.getParcelableExtra("item");
                estado = FINISHED;
                setupLayout();
            }

        }

    }

    /**
     * Each case paints the step just completed in green, the next step in the grayHint colour,
     * later steps in grayDefault, and grays the publish button until the flow is FINISHED.
     */
    private void setupLayout(){
        switch (estado){
            // Nothing is painted here because no choice has been made yet.
            case CHOOSE_CITY:
                break;
            case CHOOSE_TYPE:
                escolherCidadeBtn.setTextColor(getResources().getColor(R.color.greenDefault));
                escolherCidadeBtn.setText(cidade.getNome());
                escolherTipoBtn.setTextColor(getResources().getColor(R.color.grayHint));
                escolherTipoBtn.setText(R.string.publicar_escolher_tipo);
                escolherEstabelecimentoBtn.setTextColor(getResources().getColor(R.color.grayDefault));
                escolherEstabelecimentoBtn.setText(R.string.publicar_escolher_estabelecimento);
                escolherCategoriaBtn.setTextColor(getResources().getColor(R.color.grayDefault));
                escolherCategoriaBtn.setText(R.string.publicar_escolher_categoria);
                escolherItemBtn.setTextColor(getResources().getColor(R.color.grayDefault));
                escolherItemBtn.setText(R.string.publicar_escolher_item);
                publishPicturebtn.setBackgroundColor(getResources().getColor(R.color.grayDefault));
                break;
            case CHOOSE_ESTABLISHMENT:
                // The type is shown only when one was picked; it is null when the flow starts at
                // this step from onCreate.
                if (establishmentType != null) {
                    escolherTipoBtn.setTextColor(getResources().getColor(R.color.greenDefault));
                    escolherTipoBtn.setText(establishmentType);
                }
                escolherEstabelecimentoBtn.setTextColor(getResources().getColor(R.color.grayHint));
                escolherEstabelecimentoBtn.setText(R.string.publicar_escolher_estabelecimento);
                escolherCategoriaBtn.setTextColor(getResources().getColor(R.color.grayDefault));
                escolherCategoriaBtn.setText(R.string.publicar_escolher_categoria);
                escolherItemBtn.setTextColor(getResources().getColor(R.color.grayDefault));
                escolherItemBtn.setText(R.string.publicar_escolher_item);
                publishPicturebtn.setBackgroundColor(getResources().getColor(R.color.grayDefault));
                break;
            case CHOOSE_CATEGORY:
                escolherEstabelecimentoBtn.setTextColor(getResources().getColor(R.color.greenDefault));
                escolherEstabelecimentoBtn.setText(establishment.getNome());
                checkEstabelecimento.setVisibility(View.VISIBLE);
                escolherCategoriaBtn.setTextColor(getResources().getColor(R.color.grayHint));
                escolherCategoriaBtn.setText(R.string.publicar_escolher_categoria);
                escolherItemBtn.setTextColor(getResources().getColor(R.color.grayDefault));
                escolherItemBtn.setText(R.string.publicar_escolher_item);
                publishPicturebtn.setBackgroundColor(getResources().getColor(R.color.grayDefault));
                break;
            case CHOOSE_ITEM:
                // Guarded because onCreate can reach this step with a menuItem but no category
                // picked in this activity.
                if (categoria != null) {
                    escolherCategoriaBtn.setTextColor(getResources().getColor(R.color.greenDefault));
                    escolherCategoriaBtn.setText(categoria.getTitulo());
                    checkCategoria.setVisibility(View.VISIBLE);
                }
                escolherItemBtn.setTextColor(getResources().getColor(R.color.grayHint));
                escolherItemBtn.setText(R.string.publicar_escolher_item);
                publishPicturebtn.setBackgroundColor(getResources().getColor(R.color.grayDefault));
                break;
            case FINISHED:
                // A prefilled menuItem has already been painted in onCreate, so this only paints
                // an item chosen through the picker.
                if (menuItem == null) {
                    escolherItemBtn.setTextColor(getResources().getColor(R.color.greenDefault));
                    escolherItemBtn.setText(item.getTitulo());
                    checkItem.setVisibility(View.VISIBLE);
                    publishPicturebtn.setBackgroundColor(getResources().getColor(R.color.greenDefault));
                }
                break;
            default:
                break;
        }

    }
    //============================
    //      Registro broadcasts
    //============================

    @Override protected void onStart() {
        super.onStart();
        // The action strings must match those used by the senders of these broadcasts; registering
        // here pairs with the unregister calls in onStop.
        Utils.registerAppReceiver(activity, uploadPhotoToS3Listener, new IntentFilter("BROADCAST_UPLOAD_S3_DONE"));
        Utils.registerAppReceiver(activity, uploadPhotoToServerListener, new IntentFilter("BROADCAST_UPLOAD_SERVER_DONE"));
        Utils.registerAppReceiver(activity, uploadPhotoToS3ErrorListener, new IntentFilter("BROADCAST_UPLOAD_S3_ERROR"));
    }

    @Override public void onStop() {
        super.onStop();
        // All three receivers are removed, matching the three registrations in onStart.
        activity.unregisterReceiver(uploadPhotoToS3Listener);
        activity.unregisterReceiver(uploadPhotoToServerListener);
        activity.unregisterReceiver(uploadPhotoToS3ErrorListener);
    }

    //============================
    //      Respostas broadcasts
    //============================

    private BroadcastReceiver uploadPhotoToS3Listener = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String urlS3 = intent.getStringExtra("urlS3");
            Log.d(TAG, "subiu no s3: " + urlS3);
            // item is the one chosen when publish was tapped, since the publish button only starts
            // an upload when item is non-null.
            photoUploadManager.uploadDePost(item.getCodigo(), urlS3);

        }
    };
    /**
     * On an S3 failure the dialog closes and isUploading is reset so the user can tap publish
     * again.
     */
    private BroadcastReceiver uploadPhotoToS3ErrorListener = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            dialog.dismiss();
            isUploading = false;
        }
    };
    /**
     * Final stage: once the server has the post, this screen closes and the main tabs open with
     * shouldRefresh set.
     */
    private BroadcastReceiver uploadPhotoToServerListener = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            Intent intentHome = new Intent(activity, TabsMainActivity.class);
            intentHome.putExtra("shouldRefresh", true);
            activity.startActivity(intentHome);
            dialog.dismiss();
            activity.finish();
        }
    };

    /**
     * Updates the bar of the most recently created instance, because progressBar is a static field
     * assigned in onCreate.
     */
    public static void setProgressBarProgress(int i) {
        progressBar.setProgress(i);
    }
}

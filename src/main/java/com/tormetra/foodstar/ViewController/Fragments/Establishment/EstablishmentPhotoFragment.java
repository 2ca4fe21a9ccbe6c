/*
 * Shows an establishment's photos in a three-column grid that loads page by page, and opens a post
 * screen when a photo is tapped. Photos are requested through EstablishmentManager.getGridPhotos
 * and arrive asynchronously as a "BROADCAST_GETLISTPHOTOS" broadcast, which appends them to the
 * list the PhotoAdapter shows. onResume restarts at page 0 and flags the next result to replace
 * the list, while the scroll listener asks for the next page when the end of the grid is visible.
 * loadingMore, pagina and ultimaPaginaPostei are shared between these paths to keep one request in
 * flight and to stop at the last page.
 */
package com.tormetra.foodstar.ViewController.Fragments.Establishment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.PhotoAdapter;
import com.tormetra.foodstar.Managers.EstablishmentManager;
import com.tormetra.foodstar.Model.PhotoModel;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EstablishmentPhotoFragment extends Fragment {

    private GridView establishmentGridView;
    /**
     * Backing list handed to PhotoAdapter. It is changed in place so that notifyDataSetChanged
     * sees the change.
     */
    private ArrayList<PhotoModel> list = new ArrayList<>();
    private PhotoAdapter adapter;
    private TextView establishmentNoContent;
    private EstablishmentManager manager;
    private ImageView establishmentPhotoLoader;
    private RestaurantModel restaurantModel;
    private int pagina = 0;
    private boolean loadingMore = false;
    /**
     * Set once a page comes back empty. The scroll listener then stops requesting until onResume
     * resets it.
     */
    private boolean ultimaPaginaPostei = false;

    private Activity activity;
    private Context context;

    /**
     * Set by onResume so that the next photos broadcast clears the old items before appending page
     * 0.
     */
    private boolean refreshList = false;

    private BroadcastReceiver broadcastReceiverEstablishment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the establishment whose code is used for later page requests.
            restaurantModel =  intent.getParcelableExtra("establishment");
        }
    };

    private BroadcastReceiver broadcastReceiverPhotos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            establishmentGridView.setFocusable(false);
            loadingMore = false;

            // The clear happens when the photos arrive rather than in onResume, so the old photos
            // stay visible until the reload comes back.
            if(refreshList) {
                list.clear();
                refreshList = false;
            }


            ArrayList<PhotoModel> response = (ArrayList<PhotoModel>) intent.getSerializableExtra("photos");
            list.addAll(response);
            // Sorted by codigo, highest first: codigo 12 comes before 7. The whole list is
            // re-sorted after each appended page.
            Collections.sort(list, new Comparator<PhotoModel>() {
                @Override
                public int compare(PhotoModel o1, PhotoModel o2) {
                    long retorno = o2.getCodigo() - o1.getCodigo();
                    return (int) retorno;
                }
            });

            // The empty-state text shows whenever the combined list is empty, for example after a
            // refresh that returns no photos.
            if (adapter != null && !list.isEmpty()) {
                establishmentNoContent.setVisibility(View.GONE);
                establishmentPhotoLoader.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                establishmentGridView.setFocusable(false);
            } else {
                establishmentNoContent.setVisibility(View.VISIBLE);
                establishmentNoContent.setText("Não há pratos a serem mostrados.");
                establishmentPhotoLoader.setVisibility(View.GONE);
            }

            // Only an empty page ends paging; a short but non-empty page still lets one more
            // request go out.
            if(response.isEmpty()){
                ultimaPaginaPostei = true;
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.context = getContext();
        this.manager = new EstablishmentManager(context);
        restaurantModel = getArguments().getParcelable("establishment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_establishment_photo, container, false);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each column is a third of the screen width, so 1080 px gives 360 px columns, and the
        // adapter gets the same size.
        int aux = size.x/3;
        establishmentPhotoLoader = (ImageView) rootView.findViewById(R.id.establishmentPhotoLoader);
        establishmentNoContent = (TextView) rootView.findViewById(R.id.establishmentNoContent);
        establishmentGridView = (GridView) rootView.findViewById(R.id.establishmentGridView);
        establishmentGridView.setColumnWidth(aux);
        adapter = new PhotoAdapter(context, list, aux);
        establishmentGridView.setAdapter(adapter);
        establishmentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PostActivity.class);
                // The position indexes list directly, which matches the grid because the adapter
                // was built on this same list.
                PostModel postModel = new PostModel(list.get(position));
                intent.putExtra("post", postModel);
                startActivity(intent);
            }
        });
        establishmentGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!ultimaPaginaPostei) {
                    int count = establishmentGridView.getChildCount();
                    int tamanhoList = list.size();
                    int actualItem = establishmentGridView.getFirstVisiblePosition();
                    if (tamanhoList > 0) {
                        int last = actualItem + count;
                        // The next page is requested when the last visible child is the last item:
                        // with 9 items, first visible position 3 and 6 children, 3 + 6 equals 9.
                        // loadingMore blocks repeat requests from further scroll events until the
                        // broadcast arrives.
                        if (last == tamanhoList && !loadingMore) {
                            loadingMore = true;
                            pagina++;
                            manager.getGridPhotos(restaurantModel.getCodigo(), pagina);
                            establishmentPhotoLoader.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so broadcasts are handled while the
        // fragment is visible; the two must stay paired.
        Utils.registerAppReceiver(context, broadcastReceiverPhotos, new IntentFilter("BROADCAST_GETLISTPHOTOS"));
        Utils.registerAppReceiver(context, broadcastReceiverEstablishment, new IntentFilter("BROADCAST_ESTABLISHMENT"));
    }

    @Override
    public void onResume() {
        super.onResume();
        if(restaurantModel != null) {
            loadingMore = true;
            // Every resume reloads from page 0. loadingMore is set first so that scroll events
            // cannot request another page in the meantime.
            manager.getGridPhotos(restaurantModel.getCodigo(), 0);
            pagina = 0;
            ultimaPaginaPostei = false;
            refreshList = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(broadcastReceiverPhotos);
        context.unregisterReceiver(broadcastReceiverEstablishment);
    }
}

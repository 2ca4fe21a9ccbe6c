package com.tormetra.foodstar.ViewController.Fragments.General;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tormetra.foodstar.R;
import com.tormetra.foodstar.ViewController.Activities.LoginActivity;

/**
 * Shown in place of content that needs a logged-in user. Its button opens the login screen and
 * closes the host activity, as the tabs do when no session is stored; after login, LoginActivity
 * starts the tabs again.
 */
public class NotLoggedFragment extends Fragment {

    private Button notLoggedLoginBtn;

    public NotLoggedFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_not_logged, container, false);

        notLoggedLoginBtn = (Button) rootView.findViewById(R.id.notLoggedLoginBtn);
        notLoggedLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });

        return rootView;
    }
}

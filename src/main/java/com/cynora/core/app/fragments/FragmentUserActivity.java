/*
 * Shows the signed-in user's activity list in a pull-to-refresh list view. It fetches the list
 * with a background request, which runs once the activity is created, on every pull, and whenever
 * a matching local broadcast arrives. Every successful reply replaces the whole list, and a failed
 * one shows an alert dialog. The swipe indicator is turned on in getData and off when the reply is
 * handled. Tapping an entry that carries a video opens the player with that video.
 */
package com.cynora.core.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynora.core.R;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.adapter.AdapterUserActivity;
import com.cynora.core.app.component.SwipeRefreshLayoutOverlay;
import com.cynora.core.app.fragments.generics.FragmentLV;
import com.cynora.core.app.ws.request.GetUserActivityRequest;
import com.cynora.core.app.ws.response.GetUserActivityResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.UserActivity;
import com.cynora.core.util.Dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Pantalla de la actividad de un usuario
 */

public class FragmentUserActivity extends FragmentLV {

    /**
     * Broadcast para la lectura de las notificaciones, y en caso de nids de actualizar el listado de actividad, reload.
     */
    private BroadcastReceiver Notification_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent whose "notification" extra equals "ACTION.NOTIF", ignoring case,
            // triggers a reload. Other values sent on the same action are ignored.
            if (intent.getStringExtra("notification").equalsIgnoreCase("ACTION.NOTIF")) {
                getData();
            }
        }
    };

    /**
     * The adapter and mListUserActivity must hold the same items in the same order, because the
     * click listener looks up the tapped row by position in mListUserActivity.
     */
    private AdapterUserActivity mAdapterActivity;
    private List<UserActivity> mListUserActivity;

    /**
     * getData uses this view, so it must be set in onCreateView before any fetch or
     * broadcast-driven reload runs.
     */
    private SwipeRefreshLayoutOverlay mSwipe;

    public static FragmentUserActivity newInstance() {
        return new FragmentUserActivity();
    }

    /**
     * The title is set only when the host is an AppCompatActivity that has a support action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            if (getActivity() instanceof AppCompatActivity) {
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_title));
                }
            }
        }

        // The receiver is registered here and unregistered in onDestroy, so broadcasts are handled
        // for the whole life of the fragment, not just while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(Notification_Receiver,
                new IntentFilter("notification.action"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before handing it to the superclass.
        if (menu != null) {
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh empty list is created each time the view is built. initAdapter binds it later,
        // in onActivityCreated.
        mListUserActivity = new ArrayList<UserActivity>();
        View view = inflater.inflate(R.layout.g_list_swipe, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        setListView(list);

        mSwipe = (SwipeRefreshLayoutOverlay) view.findViewById(R.id.swipe);
        // The colour scheme is applied 200 ms later through a runnable posted to the swipe view,
        // not straight away.
        mSwipe.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipe.setColorSchemeResources(R.color.color_corporative_primary, R.color.menu_selected,
                        R.color.color_corporative_primary, R.color.menu_selected);
            }
        }, 200);

        mSwipe.setOnRefreshListener(new SwipeRefreshLayoutOverlay.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData switches the refresh indicator on itself, so this listener only starts
                // the fetch.
                getData();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is bound to the empty list before the first fetch. updateData then only
        // refreshes it.
        initAdapter();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Any IllegalArgumentException from unregistering is ignored, so destruction goes on
            // either way.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(Notification_Receiver);
        } catch (IllegalArgumentException e) {}
    }

    private void initAdapter() {
        mAdapterActivity = new AdapterUserActivity(
                getActivity(), mListUserActivity);

        setListAdapter(mAdapterActivity);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An entry that is null, or that has no video, does nothing on tap.
                UserActivity ua = mListUserActivity.get(position);
                if (ua != null) {
                    if (ua.video != null) {
                        startActivity(new Intent(getActivity(), ActivityPlayer.class).putExtra("video",
                                ua.video
                        ));
                    }
                }
            }
        });
    }

    /**
     * With toAdd false, the list reference is replaced by the reply's list. With toAdd true, the
     * reply's items are appended. For example, 3 current items and a reply of 5 give 5 with false
     * and 8 with true. Null reply data counts as empty, so the empty-text message is shown.
     * Nothing happens once the view is gone.
     */
    private void updateData(List<UserActivity> userActivities, boolean toAdd) {
        // Se agregan elementos al listado mero si toAdd es true
        if (getView() != null) {
            if (mListUserActivity == null) {
                mListUserActivity = new ArrayList<>();
            }

            if (userActivities == null) {
                // con esto se puede usar addALL sin problemas
                userActivities = new ArrayList<>();
            }

            if (toAdd) {
                // Agregamos los nuevos elementos
                mListUserActivity.addAll(userActivities);
            } else {
                mListUserActivity = userActivities;
            }

            if (mAdapterActivity == null) {
                initAdapter();
            } else {
                // The adapter is cleared, given the current list and told to redraw. This keeps
                // its rows aligned with mListUserActivity.
                mAdapterActivity.clear();
                mAdapterActivity.setData(mListUserActivity);
                mAdapterActivity.notifyDataSetChanged();
            }

            // Passes the item count and the no-activity message to the superclass helper.
            setEmptyTextIfNeeded(mListUserActivity.size(), R.string.activity_no_activity);
        }
    }

    private void getData() {
        mSwipe.setRefreshing(true);
        // Each call starts a new task.
        new GetUserActivityTask().execute();
    }

    private class GetUserActivityTask extends AsyncTask<Object, Integer, GetUserActivityResponse> {

        @Override
        protected GetUserActivityResponse doInBackground(Object... params) {
            // The request uses the session user's id and the session token from DataManager.
            GetUserActivityRequest getUserActivity = new GetUserActivityRequest(getActivity());

            return getUserActivity.execute(
                    DataManager.sharedManager(getActivity()).getSessionUser().id,
                    DataManager.sharedManager(getActivity()).getSessionToken());
        }

        @Override
        protected void onPostExecute(GetUserActivityResponse result) {
            // A reply that comes after the fragment left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            // A null reply or one with an error shows the alert. The list is updated only when the
            // reply exists and has no error. The indicator stops in every case that gets this far.
            if(result == null || result.error != null) {
                Dialogs.showAlertDialog(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.error_actualizar)
                );
            }

            if(result != null) {
                if(result.error == null) {
                    updateData(result.data, false);
                }
            }
            mSwipe.setRefreshing(false);
        }

    }

}

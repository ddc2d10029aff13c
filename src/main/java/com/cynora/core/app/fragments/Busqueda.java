/*
 * Shows a search screen that first lists past search terms and, once a term is submitted or
 * picked, pages through matching videos or users fetched on background tasks. A submitted term is
 * saved to the database. Each new search goes through updateView, which clears both result lists
 * and requests the first page of the selected tab. Scrolling near the end of a result list
 * requests the next page. The shared searching flag lets only one request run at a time, and start
 * advances by one for each item received. The firstLoad flag decides whether a reply installs a
 * new adapter or refreshes the existing one.
 */
package com.cynora.core.app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.ActivityProfile;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.adapter.AdapterVideos;
import com.cynora.core.app.adapter.BusquedaAdapter;
import com.cynora.core.app.adapter.EncontrarAmigosAdapter;
import com.cynora.core.app.ws.request.SearchUsersRequest;
import com.cynora.core.app.ws.request.SearchVideoRequest;
import com.cynora.core.app.ws.response.SearchUsersResponse;
import com.cynora.core.app.ws.response.SearchVideoResponse;
import com.cynora.core.content.obj.CompleteUser;
import com.cynora.core.content.obj.Searches;
import com.cynora.core.content.obj.Video;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Database;

import java.util.ArrayList;
import java.util.Vector;

import z.lib.view.sweetAlertDialog.ProgressWheel;

/**
 * Pantalla de búsqueda de vídeos y usuarios.
 *
 */
public class Busqueda extends TyngoFragment implements View.OnClickListener {

	private EditText txtBuscar;
	private TextView txtNoItems;
	
	private BusquedaAdapter adapter;
	private EncontrarAmigosAdapter usersAdapter;
	private AdapterVideos videosAdapter;
    
	/**
	 * Holds the text of past searches; it is the data behind the history adapter, so clearing it
	 * empties the history list on screen.
	 */
	private ArrayList<String> hmHistoricList;
	private ArrayList<Video> hmVideoList = new ArrayList<>();
    private ArrayList<CompleteUser> hmUserList = new ArrayList<>();
	private ProgressWheel progress;

	private ListView historicList;
    private ListView usersList;
	private ListView videoList;

	private LinearLayout layout_reciente, layout_buscar;
    private TextView tabVideos, tabUsers;

	/**
	 * start is the paging offset sent with each request and limit the page size; start begins at 1
	 * and grows by one per result, so after a first page of 20 the next request asks from 21.
	 */
	private int start = 1, limit = 20;
	/**
	 * searching blocks a second request while one is in flight, firstLoad tells the next reply to
	 * build a fresh adapter, and boolCargarMas turns false when a page comes back empty so
	 * scrolling stops asking.
	 */
	private Boolean firstLoad = true, searching = false, boolCargarMas = true;
	/**
	 * The last video search started. A new search starts another, and the reply of an older one
	 * is dropped.
	 */
	private GetVideosTask videosTask;


    private final int TAB_VIDEOS = 1;
    private final int TAB_USERS = 2;

    private boolean showTabs = false;

    /**
     * Picks which list updateView shows and loads; every new search sets it back to the videos
     * tab.
     */
    private int selectedTab = TAB_VIDEOS;

    public static Busqueda newInstance() {
        return new Busqueda();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes items other parts of the host added, so this screen shows no
        // options menu of its own.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set only when the host is an AppCompatActivity that has a support action
        // bar; otherwise the title is left alone.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity &&
                ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.buscar_cynora));
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.busqueda, container, false);
		TextView tvCancelar = (TextView) view.findViewById(R.id.btn_cancelar);
		ImageView btnEdittext = (ImageView) view.findViewById(R.id.edittext_cancel);
		txtBuscar = (EditText) view.findViewById(R.id.edittext_buscar);
		historicList = (ListView) view.findViewById(R.id.list_busqueda);
		videoList = (ListView) view.findViewById(R.id.video_list);
        usersList = (ListView) view.findViewById(R.id.user_list);

		progress = (ProgressWheel) view.findViewById(R.id.progressBar);

		layout_reciente = (LinearLayout) view.findViewById(R.id.layoutReciente);
		layout_buscar = (LinearLayout) view.findViewById(R.id.layoutBuscar);

		tabVideos = (TextView) view.findViewById(R.id.busqueda_videos);
		tabUsers = (TextView) view.findViewById(R.id.busqueda_users);
		txtNoItems = (TextView) view.findViewById(R.id.no_items);
		TextView tvBusquedas = (TextView)view.findViewById(R.id.busquedas);

        txtBuscar.setTypeface(CynoraApplication.openSansRegular);

		progress.setBarColor(getResources().getColor(R.color.color_corporative_primary));

        // Set Actions
		tvCancelar.setOnClickListener(this);
		btnEdittext.setOnClickListener(this);
		
		// History is shown and the results panel hidden until a search is launched.
		layout_reciente.setVisibility(View.VISIBLE);
		layout_buscar.setVisibility(View.GONE);

        // Tabs are only shown for the gooru store type
        showTabs = BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU);

        // With this build's flavour the comparison is false, so the tabs stay hidden and get no
        // click listener.
        tabUsers.setOnClickListener(showTabs ? this : null);
        tabVideos.setOnClickListener(showTabs ? this : null);
        tabUsers.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        tabVideos.setVisibility(showTabs ? View.VISIBLE : View.GONE);

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Needs showTabs and the tab views, which onCreateView sets up before this callback runs.
        refreshTabs();
		
		// set actions
		setListeners();
		
		// populate historic search list
		populateList();

		// If it's a gooru build, launch search directly
		if(BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
			// In the gooru flavour a search runs as soon as the screen opens, using whatever text
			// the field holds then.
			launchSearchByCriteria();
		}
	}

	public void setListeners() {
		historicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CynoraApplication.hideSoftKeyboard(getActivity());
				progress.setVisibility(View.VISIBLE);
				progress.spin();
				layout_reciente.setVisibility(View.GONE);
				layout_buscar.setVisibility(View.VISIBLE);
				// Picking a history entry puts its text in the field before updateView sends the
				// request, so the request uses that entry; unlike launchSearchByCriteria it does
				// not save the term again.
				firstLoad = true;
				searching = false;
				txtBuscar.setText(hmHistoricList.get(position));
				if(hmHistoricList != null) hmHistoricList.clear();
                selectedTab = TAB_VIDEOS;
				updateView();
			}
			
		});
		
		txtBuscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        		
	        		// Without an open session the search key opens the login screen and no search
	        		// is made.
	        		if(!CynoraApplication.sessionOpened(getActivity())){
						
						Intent i = new Intent(getActivity(),InicioSesion.class);
						getActivity().startActivity(i);
						
					} else {
					    CynoraApplication.hideSoftKeyboard(getActivity());
                        launchSearchByCriteria();
                    }
	        	}
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs.
				return false;
			}
		});
		
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map directly into hmVideoList, the list the videos adapter was built
				// on.
				Video video = hmVideoList.get(position);

                startActivity(new Intent(getActivity(), ActivityPlayer.class).putExtra("video", video));
			}
		});

        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (!searching) {
                    // Fires when the last visible row is close to the end: with 20 items and 8
                    // visible it triggers once firstVisibleItem reaches 12, as 12 + 1 + 8 = 21 >
                    // 20; the firstVisibleItem > 1 test keeps it from firing on a list that is
                    // scrolled to the top.
                    if (firstVisibleItem > 1 && (firstVisibleItem + 1 + visibleItemCount) > totalItemCount) {
                        if (boolCargarMas) {
                            initUpdateList();
                        }
                    } else {
                        // Scrolling away from the end re-arms boolCargarMas, so after an empty
                        // page another load can be tried by scrolling back down.
                        boolCargarMas = true;
                    }
                }
            }
        });
        usersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (!searching) {
                    // Same near-the-end test as the video list, here loading the next page of
                    // users.
                    if (firstVisibleItem > 1 && (firstVisibleItem + 1 + visibleItemCount) > totalItemCount
                            && boolCargarMas) {
                        initUpdateUserList();
                    }
                } else {
                    boolCargarMas = true;
                }
            }
        });

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                CompleteUser completeUser = hmUserList.get(pos);

                Intent intent = new Intent(getActivity(), ActivityProfile.class);
                // Only the user object inside CompleteUser is passed to the profile screen.
                intent.putExtra("user", completeUser.user);
                startActivity(intent);
            }
        });
	}


	/**
	 * Shows the spinner and results panel, resets paging and sends the first request through
	 * updateView, then stores the term so populateList includes it the next time the history is
	 * built.
	 */
	private void launchSearchByCriteria() {
        progress.setVisibility(View.VISIBLE);

        progress.spin();
        layout_reciente.setVisibility(View.GONE);
        layout_buscar.setVisibility(View.VISIBLE);

        firstLoad = true;
        searching = false;

        if (hmHistoricList!=null) hmHistoricList.clear();
        selectedTab = TAB_VIDEOS;
        updateView();

        Searches search = new Searches();
        search.setSearch(txtBuscar.getText().toString());

        // The term is saved even when it is empty text.
        Database.saveData(CynoraApplication.getDbWritable(getActivity().getApplicationContext()), search);
	}

	
	/**
	 * The entry at position is captured now. It leaves the list only after the 400 ms delay, so the
	 * slide-out animation can play first; it is removed by value, as the list may have changed.
	 */
	protected void removeListItem(View rowView, final int position){
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
		rowView.startAnimation(animation);
		// Reads the entry before the delay, since the runnable cannot rely on position still
		// pointing at it later.
		final String search = hmHistoricList.get(position);
		
	    // The Handler is bound to the calling thread's looper, so the removal and adapter refresh
	    // run on that same thread.
	    Handler handle = new Handler();
	    handle.postDelayed(new Runnable() {          
	        @Override
	        public void run() {
	        	hmHistoricList.remove(search);
	    		adapter.notifyDataSetChanged();
	    		animation.cancel();
	        }
	    }, 400);
	}

	private void refreshTabs() {
	    // Tab highlighting only changes when tabs are shown; otherwise the hidden tabs keep their
	    // state.
	    if (showTabs) {
            tabVideos.setSelected(selectedTab == TAB_VIDEOS);
            tabUsers.setSelected(selectedTab == TAB_USERS);
        }
	}

	private void showVideoList() {
        selectedTab = TAB_VIDEOS;

        videoList.setVisibility(View.VISIBLE);
        usersList.setVisibility(View.GONE);

        refreshTabs();
    }

    private void showUserList() {
        selectedTab = TAB_USERS;

        videoList.setVisibility(View.GONE);
        usersList.setVisibility(View.VISIBLE);

        refreshTabs();
    }

	public void updateView() {

        if (selectedTab == TAB_VIDEOS) {
            showVideoList();
        } else {
            showUserList();
        }

        // Resets paging before loading: start back to 1, both data lists emptied and both adapters
        // detached, so results for a new term never mix with the previous term's rows.
        firstLoad = true;
        start = 1;
        hmVideoList.clear();
        hmUserList.clear();
        videoList.setAdapter(null);
        usersList.setAdapter(null);
        historicList.setVisibility(View.GONE);
        txtNoItems.setVisibility(View.GONE);

        // The load that follows sees firstLoad true and so installs a new adapter on the emptied
        // list.
        if (selectedTab == TAB_VIDEOS) {
            initUpdateList();
        } else {
            initUpdateUserList();
        }
	}

	// Carga la siguiente página de usuarios
    private void initUpdateUserList() {
        // Does nothing while another request is running, so only one page is requested at a time.
        if (!searching) {
            searching = true;

            videoList.setVisibility(View.GONE);
            usersList.setVisibility(View.VISIBLE);

            progress.setVisibility(View.VISIBLE);
            // Passes the term, start and limit; the users task reads start and limit from the
            // fields when it runs.
            new GetUsersTask().execute(txtBuscar.getText().toString(), start, limit);
        }
    }

    public void initUpdateList() {
        if (!searching) {
            searching = true;

            videoList.setVisibility(View.VISIBLE);
            usersList.setVisibility(View.GONE);

            progress.setVisibility(View.VISIBLE);
            // Storing the new task in videosTask lets onPostExecute drop replies from any task
            // started before it.
            videosTask = new GetVideosTask();
            videosTask.execute(txtBuscar.getText().toString(), start, limit);
        }
    }

	
	/**
	 * Rebuilds the history from stored searches in the order CynoraData returns them. A new
	 * adapter replaces the old one each time.
	 */
	public void populateList() {
		// A new list replaces the old one, so the history always reflects the database at the time
		// of this call.
		hmHistoricList = new ArrayList<String>();
		Vector<Searches> list = CynoraData.getSearches(getActivity());
		// we populate the search history list
		for (int i=0; i<list.size(); i++){
			Searches search = list.get(i);
			hmHistoricList.add(search.getSearch());
 		}
		
		adapter = new BusquedaAdapter(getActivity(), hmHistoricList, this);
		
		historicList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// The tab ids only arrive here when showTabs is true, as the tabs get this listener only
		// then.
		switch(v.getId()) {
		case R.id.btn_cancelar:
            // For golive and gooru, cancel only reset the list
            if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOLIVE) || BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
                // Cancel in these flavours empties the field and the video results but leaves the
                // user results untouched.
                txtBuscar.setText("");
                if (hmVideoList != null) {
                    hmVideoList.clear();
                }

                if (videosAdapter != null) {
                    // The adapter receives a new empty list, separate from hmVideoList, which was
                    // cleared above.
                    videosAdapter.setDataList(new ArrayList<Video>());
                    videosAdapter.notifyDataSetChanged();
                }
            } else {
                // In every other flavour cancel closes the host activity.
                getActivity().finish();
            }
			break;
		case R.id.edittext_cancel:
			txtBuscar.setText("");
			break;


        case R.id.busqueda_videos:
            selectedTab = TAB_VIDEOS;
            updateView();
            break;
        case R.id.busqueda_users:
            selectedTab = TAB_USERS;
            updateView();
            break;
		}
	}
	
	
	// Tarea Asíncrona para realizar búsqueda
	private class GetVideosTask extends AsyncTask<Object, String, SearchVideoResponse>{

		@Override
		protected SearchVideoResponse doInBackground(Object... params) {

			SearchVideoRequest getVideos = new SearchVideoRequest(getActivity());
			// Parameters come in as Object and are cast back in the order initUpdateList passes
			// them: term, start, limit.
			return getVideos.execute((String) params[0],
														(Integer) params[1],
														(Integer) params[2]);
		}

		@Override
		protected void onPostExecute(SearchVideoResponse response) {
			// A reply from a task that is no longer videosTask returns here unchanged, leaving the
			// spinner and the searching flag to the newer task.
			if (this != videosTask) {
				return;
			}
			if (response != null && response.error == null) {

				for (int i = 0; i < response.videos.size(); i++) {

					Video video = response.videos.get(i);
					hmVideoList.add(video);
					// Advances the offset by one per video, so a page of 20 fetched from start 1
					// leaves start at 21 for the next page.
					start++;
				}


				progress.setVisibility(View.GONE);

				// The first page builds an adapter on hmVideoList; later pages were appended to
				// that same list, so only a refresh is needed.
				if (firstLoad) {
					videosAdapter = new AdapterVideos(getActivity(), hmVideoList);
					videoList.setAdapter(videosAdapter);
				} else {
					videosAdapter.notifyDataSetChanged();
				}
				// Cleared after any reply, so the next page can be requested.
				searching = false;
				firstLoad = false;
				// An empty page stops further scroll-triggered loads until the scroll listener
				// re-arms the flag.
				boolCargarMas = response.videos.size() > 0;

                // Check empty
                if (hmVideoList.size() == 0) {
                    // The empty-results message is shown only when no videos have been collected
                    // across all pages of this search.
                    txtNoItems.setVisibility(View.VISIBLE);
                } else {
                    txtNoItems.setVisibility(View.GONE);
                }


			} else {
				// On a null reply or an error the collected results are kept and searching is
				// cleared so scrolling can request again.
				progress.setVisibility(View.GONE);
				searching = false;
			}

		}
	}

	// Tarea Asíncrona para realizar búsqueda
	private class GetUsersTask extends AsyncTask<Object, Integer, SearchUsersResponse> {

		@Override
		protected SearchUsersResponse doInBackground(Object... params) {

			SearchUsersRequest searchUsers = new SearchUsersRequest(getActivity());
			// Uses the fragment's start and limit fields rather than params[1] and params[2].
			return searchUsers.execute((String) params[0], start, limit);
		}

		@Override
		protected void onPostExecute(SearchUsersResponse response) {
            // Success is judged by the response's success field equalling the text "true".
            if (response != null && response.success.equals("true")){
                if (firstLoad) {
                    // The first page starts a new list, which the adapter below is built on; later
                    // pages append to it.
                    hmUserList = new ArrayList<>();
                }
                for (int i=0; i<response.users.size(); i++){

                    CompleteUser completeUser = response.users.get(i);

                    hmUserList.add(completeUser);

                    // Advances the offset by one per user, in the same way as for videos.
                    start++;
                }


                progress.setVisibility(View.GONE);
                if (firstLoad) {
                    usersAdapter = new EncontrarAmigosAdapter(getActivity(), hmUserList);
                    usersList.setAdapter(usersAdapter);
                } else {
                    usersAdapter.notifyDataSetChanged();
                }
                searching = false;
                firstLoad = false;

                // An empty page of users stops further loads from scrolling, as for videos.
                boolCargarMas = response.users.size() > 0;

                // Check empty
                if (hmUserList.size() == 0) {
                    // The empty-results message shows only when no users have been collected for
                    // this search.
                    txtNoItems.setVisibility(View.VISIBLE);
                } else {
                    txtNoItems.setVisibility(View.GONE);
                }
            }
		}
	}
}

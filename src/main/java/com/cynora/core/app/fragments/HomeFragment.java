/*
 * Shows a paged video timeline in a list and loads more pages as the user nears the end. Each
 * GetTimelineTask asks for `limit` items starting at `start`, and populateData appends the reply
 * and moves `start` forward by the number of items received. Pull-to-refresh, a login result and a
 * player update result reset paging and reload from 1. The flags loading, firstLoad,
 * firstInActivity and boolCargarMas decide when a request may start and whether a reply creates
 * the adapter or only refreshes it. Inline video views kept in CynoraApplication.viewHolderList
 * are stopped on scroll, on onStop and before opening another screen.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.ActivitySearch;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.adapter.AdapterHome2;
import com.cynora.core.app.adapter.HomeGridViewAdapter;
import com.cynora.core.app.component.SwipeRefreshLayoutOverlay;
import com.cynora.core.app.ws.request.GetTimelineRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.User;
import com.cynora.core.content.obj.Video;
import com.cynora.core.content.obj.VideoViewHolder;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import z.lib.view.sweetAlertDialog.ProgressWheel;

public class HomeFragment extends TyngoFragment {

	private AdapterHome2 adapter2;
	private HomeGridViewAdapter adapter;
	private List<Video> mVideos;
	/**
	 * While true, the next successful reply creates and sets a new adapter instead of just
	 * notifying the existing one.
	 */
	private Boolean firstLoad = true;
	/**
	 * True only until the first reply is handled, so the initial load does not switch off the
	 * swipe indicator.
	 */
	private Boolean firstInActivity = true;
	private SwipeRefreshLayoutOverlay swipe;
	public Categoria parentCategory;
	private Boolean firstVideoSeen = false;
	private ListView list;

	/**
	 * Becomes false when a page comes back empty. This stops scroll-triggered loading until the
	 * user scrolls out of the tail zone.
	 */
	private Boolean boolCargarMas = true;
	/**
	 * Offset of the next page, counted from 1. After a first page of 20 items it becomes 21.
	 */
	private Integer start = 1;
	private Integer limit = 20;
	/**
	 * Set while a request is in flight. initUpdateUserList does nothing while it is true.
	 */
	private Boolean loading = false;
	/**
	 * The last timeline request started. A refresh or a reset starts a new one, and the reply of
	 * an older one is dropped.
	 */
	private GetTimelineTask timelineTask;
	private int myVisibleItemCount = 0;
	private int myFirstVisibleItem = 0;

	private Boolean scrolling = false;

	private ProgressWheel progressBar;

	private TextView tvEmpty;

	private Boolean isWifi = false;

    private MenuItem mMenuitemLogin;
    private MenuItem mMenuitemSearch;
    /**
     * This build's flavour is not gooru, so it is always true and search visibility depends on
     * the session alone.
     */
    private boolean mustShowSearchButton = !BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (getArguments() != null) {
			// The optional "category" argument sets the parent category. When it is absent, the
			// background task picks one.
			parentCategory = getArguments().getParcelable("category");
            // A value of -1 means no video id was passed. Any other value opens the player
            // straight away, once: the id leaves the arguments, so a rebuilt view does not open it
            // again.
            if(getArguments().getInt("vid", -1) != -1) {
                int vid = getArguments().getInt("vid", -1);
                getArguments().remove("vid");
                startActivity(new Intent(getActivity(), ActivityPlayer.class).putExtra("vid",
                        vid
                ));
            }
		}

		// The HP flavour shows the logo in the action bar instead of the title.
		if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_HP)) {
		    showActionBarLogo(true);
		    showActionBarTitle(false);
        }

        // With this build's flavour the test takes the else branch, so home is inflated and
        // populateData never creates adapter2.
        if(BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
			return inflater.inflate(R.layout.home2, container, false);
		} else {
			return inflater.inflate(R.layout.home, container, false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		isWifi = Utils.isWifiConnected(getActivity());

		list = (ListView)getView().findViewById(R.id.home_list);

		progressBar = (ProgressWheel) getView().findViewById(R.id.progressBar);
		tvEmpty = (TextView) getView().findViewById(R.id.emptyVideo);

		swipe = (SwipeRefreshLayoutOverlay)getView().findViewById(R.id.swipe);

		progressBar.setBarColor(getResources().getColor(R.color.color_corporative_primary));
		swipe.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipe.setColorSchemeResources(R.color.color_corporative_primary, R.color.menu_selected,
						R.color.color_corporative_primary, R.color.menu_selected);
			}
		}, 200);

		// A new empty list is made, and the shared map of video view holders is replaced. The
		// loops below read that map by index from 0 to size minus 1.
		mVideos = new ArrayList<>();
		CynoraApplication.viewHolderList = new HashMap<>();

		setListeners();

		// updateLayout resets paging and empties the list before the first page is requested.
		updateLayout();
		initUpdateUserList();
	}

	@Override
	public void onStop() {
		super.onStop();

		stopVideo();
	}

    public void setListeners() {

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the scroll state changes, every inline video that is visible stops and is
				// hidden, then the adapters redraw.
				for (int i = 0; i < CynoraApplication.viewHolderList.size(); i++) {
					VideoViewHolder h = CynoraApplication.viewHolderList.get(i);
					if (h.videoView.getVisibility() == View.VISIBLE) {
						h.videoView.stopPlayback();
						h.videoView.setVisibility(View.INVISIBLE);
					}
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				myVisibleItemCount = visibleItemCount;
				myFirstVisibleItem = firstVisibleItem;

				if (!loading) {

					// Loads more near the end of the list. For example, with 20 items, 5 visible
					// and first visible 15, 15+1+5=21 > 20 starts a request. With first visible 14
					// the sum is 20, which re-arms boolCargarMas. The firstVisibleItem > 1 test
					// keeps a short list that fits on screen from triggering a load.
					if (firstVisibleItem > 1 && (firstVisibleItem+1+visibleItemCount > totalItemCount)) {
						if (boolCargarMas) {
							initUpdateUserList();
						}
					}
					else {
						boolCargarMas = true;
					}
				}

			}
		});

		swipe.setOnRefreshListener(new SwipeRefreshLayoutOverlay.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipe.setRefreshing(true);
				// Pull-to-refresh restarts paging from 1 and empties the list before requesting
				// again. The reply to it stops the swipe indicator, even when it replaces the
				// first load.
				start = 1;
				firstLoad = true;
				firstInActivity = false;
				loading = false;
				firstVideoSeen = false;
				mVideos.clear();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				}
				initUpdateUserList();
			}
		});
	}

	/**
	 * Shows the progress wheel and hides the empty text, then starts a task with the current start
	 * and limit. The new task is stored in timelineTask so that replies from older tasks are
	 * ignored.
	 */
	public void initUpdateUserList() {

		if (!loading) {
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			progressBar.spin();
			timelineTask = new GetTimelineTask();
			timelineTask.execute(this.start, this.limit);
		}
	}

	/**
	 * Stops only views that are playing and hides them with GONE, while the scroll handler uses
	 * INVISIBLE.
	 */
	public void stopVideo() {

		if (CynoraApplication.viewHolderList != null) {

			for (int i = 0; i < CynoraApplication.viewHolderList.size(); i++) {

				VideoViewHolder h = CynoraApplication.viewHolderList.get(i);

				if (h.videoView.isPlaying()) {
					h.videoView.stopPlayback();
					h.videoView.setVisibility(View.GONE);
				}

			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if (adapter2 != null) {
				adapter2.notifyDataSetChanged();
			}

		}

	}

	private class GetTimelineTask extends AsyncTask<Object, String, GetTimelineUserResponse> {

		@Override
		protected GetTimelineUserResponse doInBackground(Object... params) {
			GetTimelineRequest getTimeline = new GetTimelineRequest(getActivity());

			// -1 is used when no parent category can be resolved. It is passed to
			// getAllSubCategories.
			Integer parentCategoryID = -1;

			// A category is chosen only when none is set and categories are loaded. Signed in, the
			// default logged category is used, or else the first parent from
			// getAllCategoriesParent(..., false). Signed out, the first from
			// getAllCategoriesParent(..., true) is used. The choice is stored in the field, so
			// later pages reuse it.
			if (parentCategory == null && CynoraApplication.Categorias.size() != 0) {
				if (CynoraApplication.sessionOpened(getActivity())) {
					Categoria catDefaultLogged = Categoria.getCatParentDefaultLogged(CynoraApplication.Categorias);
					if (catDefaultLogged != null) {
						parentCategory = catDefaultLogged;
					} else {
						ArrayList<Categoria> parentsCategories = Categoria.getAllCategoriesParent(CynoraApplication.Categorias, false);
						if (parentsCategories.size() != 0) {
							parentCategory = parentsCategories.get(0);
						}
					}
				} else {
					ArrayList<Categoria> parentsCategories = Categoria.getAllCategoriesParent(CynoraApplication.Categorias, true);
					if (parentsCategories.size() != 0) {
						parentCategory = parentsCategories.get(0);
					}
				}
			}

			if (parentCategory != null) {
				parentCategoryID = parentCategory.id;
			}

			User user = DataManager.sharedManager(getActivity()).getSessionUser();

			// The user id is -1 when there is no session user. params[0] is start and params[1] is
			// limit, in the order initUpdateUserList passes them.
			return getTimeline.execute(
					user != null ? user.id : -1,
					(Integer) params[0], (Integer) params[1],
					Categoria.getAllSubCategories(CynoraApplication.Categorias, parentCategoryID));
		}

		@Override
		protected void onPostExecute(GetTimelineUserResponse result) {

			// A reply to a replaced request, or one that comes after the fragment left its
			// activity, is dropped.
			if (this != timelineTask || getActivity() == null) {
				return;
			}
			// On error the dialog is shown, but populateData still runs, which clears the loading
			// flags and updates visibility.
			if(result == null || result.error != null) {
				Dialogs.showAlertDialog(getActivity(),
						getString(R.string.app_name),
						GetTimelineUserResponse.getErrorHumanReadable(getActivity(),
								result == null ? null : result.error)
				);
			}
			if (getActivity() != null) {
				// The action bar title comes from the resolved category. Inside MainTabsActivity,
				// the matching menu item is selected too.
				if (parentCategory != null) {
					setActionBarTitle(parentCategory.name);

					if (getActivity() instanceof MainTabsActivity) {
						if (parentCategory.id != null) {
							((MainTabsActivity) getActivity()).setSelectedItemMenu(parentCategory.id);
						}
					}
				}
			}

			populateData(result);

		}

	}

	private void populateData(GetTimelineUserResponse response) {

		// Only a reply with no error changes the list or paging. Any other reply still goes
		// through the flag and visibility steps below.
		if (response != null) {
			if(response.error == null) {
				if(mVideos == null) {
					mVideos = response.timeline;
				} else {
					mVideos.addAll(response.timeline);
				}

				// For example, start 21 with a page of 20 becomes 41 for the next request.
				start += response.timeline.size();

				if(firstLoad) {
					if(BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU))
					{
						adapter2 = new AdapterHome2(getActivity(), mVideos, this);
						list.setAdapter(adapter2);
					}
					else
					{
						adapter = new HomeGridViewAdapter(getActivity(), mVideos, this);
						list.setAdapter(adapter);
					}
				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
				}

				// An empty page turns off further scroll loading, which marks the end of the
				// timeline.
				boolCargarMas = response.timeline.size() > 0;
			}
		}

		// Stops the swipe indicator for every reply after the first one in this activity.
		if (!firstInActivity) {
			swipe.setRefreshing(false);
		}
		firstInActivity = false;

        loading = false;
        firstLoad = false;

		// With no videos, the list is hidden and the no-video message shown. Otherwise the list is
		// shown.
		if (mVideos.isEmpty()) {
			list.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setText(R.string.no_video);
		}
		else {
			list.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result (for example a login from the menu, REQUEST_LOGIN) clears the list,
        // updates menu visibility and reloads, as does REQUEST_PLAYER with RESULT_NEED_UPDATE.
        if(resultCode == Activity.RESULT_OK) {
            updateLayout();
            initUpdateUserList();
        }

		if (requestCode == Constants.REQUEST_PLAYER && resultCode == Constants.RESULT_NEED_UPDATE) {
			updateLayout();
			initUpdateUserList();
		}
    }

	/**
	 * Resets paging and empties the list like a refresh, but leaves firstInActivity alone. Menu
	 * items are updated only once onCreateOptionsMenu has found both of them. Signed in, login is
	 * hidden and search follows mustShowSearchButton. Signed out, login is shown and search is
	 * hidden.
	 */
	public void updateLayout() {
		this.firstLoad = true;
		start = 1;
		loading = false;
		mVideos.clear();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (adapter2 != null) {
			adapter2.notifyDataSetChanged();
		}

        if(mMenuitemLogin != null && mMenuitemSearch != null) {

            if (CynoraApplication.sessionOpened(getActivity())) {
                mMenuitemLogin.setVisible(false);
                mMenuitemSearch.setVisible(mustShowSearchButton);
            } else {
                mMenuitemLogin.setVisible(true);
                mMenuitemSearch.setVisible(false);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The previously stored menu is cleared before menu_home is inflated into the new one. The
        // new menu and its login and search items are kept so updateLayout can change their
        // visibility later.
        if(mMenu != null) {
            mMenu.clear();
        }

        inflater.inflate(R.menu.menu_home, menu);
        mMenu = menu;

        boolean sessionOpened = CynoraApplication.sessionOpened(getActivity());

        mMenuitemLogin = mMenu.findItem(R.id.menuhomeLogin);
        mMenuitemLogin.setVisible(!sessionOpened);

		mMenuitemSearch = mMenu.findItem(R.id.menuhomeSearch);
        mMenuitemSearch.setVisible(sessionOpened && mustShowSearchButton);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean out = true;

        switch(item.getItemId()) {
            case R.id.menuhomeWeb:
                // Opens the web link from Customization.BUTTON_LINK_WEB_URL.
                Utils.openURL(getActivity(), Customization.BUTTON_LINK_WEB_URL);
                break;
            case R.id.menuhomeLogin:
				// Playback stops before another screen opens.
				stopVideo();
				Intent intent = new Intent(getActivity(), InicioSesion.class);
				// Started for a result with REQUEST_LOGIN, so that an OK result reaches
				// onActivityResult and reloads the timeline.
				startActivityForResult(intent, Constants.REQUEST_LOGIN);
                break;
			case R.id.menuhomeSearch:
				stopVideo();
				Intent i = new Intent(getActivity(), ActivitySearch.class);
				startActivity(i);
				break;
            default:
                // Any other item goes to the superclass, and its return value is passed on.
                out = super.onOptionsItemSelected(item);
        }

        return out;
    }

}

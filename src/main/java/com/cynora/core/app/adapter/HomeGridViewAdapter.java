/*
 * Binds a list of videos to a sectioned list in which each video is its own section: a header row
 * shows the uploader's avatar, name, description and badge, and one item row shows the video's
 * thumbnail, details and inline player. Each bound item holder is stored in
 * CynoraApplication.viewHolderList under its section number, and the touch handlers read that map
 * back through the section kept in the view's tag. A single tap, confirmed after 250 ms, pauses or
 * resumes the player, or on the thumbnail stops every other open player and starts this one. A
 * play started this way is reported with ReprVideoTask. A double tap sends a like or unlike
 * through the AsyncTasks, and the shared processing flag allows only one such request at a time.
 */
package com.cynora.core.app.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.component.SectionedBaseAdapter;
import com.cynora.core.app.component.ViewUser;
import com.cynora.core.app.ws.request.LikeVideoRequest;
import com.cynora.core.app.ws.request.PlayVideoRequest;
import com.cynora.core.app.ws.request.UnlikeVideoRequest;
import com.cynora.core.app.ws.response.LikeVideoResponse;
import com.cynora.core.app.ws.response.PlayVideoResponse;
import com.cynora.core.app.ws.response.UnlikeVideoResponse;
import com.cynora.core.content.obj.Video;
import com.cynora.core.content.obj.VideoViewHolder;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;

import java.util.List;
import java.util.concurrent.Callable;

public class HomeGridViewAdapter extends SectionedBaseAdapter {

	private Context context = null;
	private List<Video> mData = null;
	/**
	 * Static and reassigned by every constructor, so all instances share the inflater from the
	 * most recently built adapter.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Shared by every row and by both the video and thumbnail listeners; it counts ACTION_UP
	 * events until the delayed runnable or a second tap resets it to 0.
	 */
	public int tapCount = 0;
	/**
	 * The holder callable uses this as the key into viewHolderList, and its play report also
	 * receives it. It starts at -1.
	 */
	public int videoPos = -1;
	/**
	 * Set to true just before a like or unlike task starts and cleared in that task's
	 * onPostExecute, whatever the response, so double taps made during a request are ignored.
	 */
	public Boolean processing = false;
	Fragment fragment ;
	/**
	 * frg may be null, in which case the details box opens the player with context.startActivity
	 * and no result comes back.
	 */
	public HomeGridViewAdapter(Activity context, List<Video> data,Fragment frg) {
		this.context = context;
		mData = data;
		fragment = frg;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Rows are never looked up by item; each bind reads its Video straight from mData by section.
	 */
	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	/**
	 * One section per video, so mData must not change size without notifyDataSetChanged.
	 */
	@Override
	public int getSectionCount() {
		return mData.size();
	}

	/**
	 * Each section holds exactly one item row, so position is always 0 and section alone indexes
	 * mData.
	 */
	@Override
	public int getCountForSection(int section) {
		return 1;
	}

	@Override
	public View getItemView(final int section, int position, View convertView, ViewGroup parent) {
		final VideoViewHolder holder;
		// A fresh row gets a new holder and its callable; a recycled row reuses both and is only
		// rebound below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_row, parent, false);
			holder = new VideoViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.home_item_title);
			holder.videoImage = (ImageView) convertView.findViewById(R.id.video_image);
			holder.video = (LinearLayout) convertView.findViewById(R.id.video);
			holder.videoView = (VideoView) convertView.findViewById(R.id.videoView);
			holder.likeImage = (ImageView) convertView.findViewById(R.id.btnLike);
			holder.category = (TextView) convertView.findViewById(R.id.homerowCategory);
			holder.date = (TextView) convertView.findViewById(R.id.homerowDate);
			holder.tvComments = (TextView) convertView.findViewById(R.id.homerowComments);
			holder.tvLikes = (TextView) convertView.findViewById(R.id.homerowLikes);
			holder.box_video_details = convertView.findViewById(R.id.box_video_details);
			holder.userLikeImage = (ImageView) convertView.findViewById(R.id.homerow_user_like);
			
			// Plays the holder stored under videoPos, which need not be the holder this callable
			// belongs to, so callers must set videoPos to a bound section before calling it.
			holder.callable = new Callable<Object>() {
				
				@Override
				public Object call() throws Exception {
					VideoViewHolder holder = CynoraApplication.viewHolderList.get(videoPos);
					// Reads keys 0 to size()-1, which are the section numbers getItemView stores.
					for (int i = 0; i < CynoraApplication.viewHolderList.size(); i++) {
						VideoViewHolder h = CynoraApplication.viewHolderList.get(i);
						// Holders are compared by video id, not identity, so any holder bound to
						// the same video is left running.
						if ( ( h.videoView.isPlaying() || h.videoView.getVisibility() == View.VISIBLE )
								&& !holder.vid.equals(h.vid)) {
							h.videoView.stopPlayback();
							h.videoView.setVisibility(View.INVISIBLE);
						}
					}
					// Rebinding the rows calls getItemView, which sets a new video path on each
					// VideoView, so playback must wait for the prepared callback below.
					HomeGridViewAdapter.this.notifyDataSetChanged();
					if (!holder.videoView.isPlaying()) {
						holder.videoView.requestFocus();
						holder.videoView.setVisibility(View.VISIBLE);
						// Playback starts only once prepared, because getItemView has just set a
						// fresh path on this VideoView. The listener serves that one preparation, so
						// a later rebind that sets a path again does not replay or report.
						holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								holder.videoView.setOnPreparedListener(null);
								playVideo(holder);
								// The play count update in ReprVideoTask applies to the mData
								// entry at videoPos.
								new ReprVideoTask().execute(holder.vid, videoPos);
							}
						});
					}
					return null;
				}
			};
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		holder.category.setTypeface(CynoraApplication.openSansRegular);
		holder.date.setTypeface(CynoraApplication.openSansLight);
		holder.tvComments.setTypeface(CynoraApplication.openSansLight);
		holder.tvLikes.setTypeface(CynoraApplication.openSansLight);
		// A recycled holder is stored under its new section, and the entry for its previous
		// section is not removed here.
		CynoraApplication.viewHolderList.put(section, holder);
		final Video video = mData.get(section);
		// vid must be set on each bind because the stop-other-players loops compare holders by it.
		holder.vid = video.id;
		holder.title.setText(video.title);
		holder.category.setText(video.category.name);
		holder.date.setText(video.getDate(context, true));
		holder.tvLikes.setText(String.valueOf(video.number_of_likes));
		if (holder.userLikeImage != null) {
			holder.userLikeImage.setImageResource(video.like ? R.drawable.like_active : R.drawable.like_default);
		}
		holder.tvComments.setVisibility(View.GONE);

		// If loading the thumbnail runs out of memory, a collection is requested and the rest of
		// the row is still bound.
		try {
			UrlImageViewHelper.setUrlDrawable(holder.videoImage, video.thumbnail, R.color.sek_video_bg, 120000);
		} catch (OutOfMemoryError err) {
			System.gc();
		}
		// Setting the path on every bind starts a new preparation, which fires any pending
		// OnPreparedListener.
		holder.videoView.setVideoPath(video.video);
		
		// The listeners read the section from the tag at touch time, so a recycled view acts on
		// the video it currently shows.
		holder.videoView.setTag(section);
		// A single tap toggles playback after a short delay; a double tap toggles the like
		holder.videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final VideoViewHolder holder = CynoraApplication.viewHolderList.get((Integer) v.getTag());
					final Video video = mData.get((Integer) v.getTag());
					tapCount++;
					// Posts to the current thread's looper, which is the UI thread for touch
					// events.
					final Handler handler = new Handler();
					Runnable r = new Runnable() {

						@Override
						public void run() {
							if (tapCount == 1) {
								if (holder.videoView.isPlaying()) {
									holder.videoView.pause();
								} else {
									holder.videoView.start();
								}
							}
							tapCount = 0;
						}
					};

					// The first tap posts the toggle 250 ms later and returns false. A second tap
					// before then sets tapCount to 2 and resets it to 0, so the posted runnable sees
					// tapCount != 1 and does nothing.
					if (tapCount == 1) {
						handler.postDelayed(r, 250);
						return false;
					} else if (tapCount == 2) {
						tapCount = 0;
						if (!processing) {
							processing = true;
							// A like is only sent with an open session; otherwise processing is
							// released at once so a later double tap can try again.
							if (CynoraApplication.sessionOpened(context)) {
								if (!video.like) {
									// Task params are ordered id, Video, holder, matching the
									// casts in each task's doInBackground.
									new LikeVideoTask().execute(video.id, video, holder);
								} else {
									new UnlikeVideoTask().execute(video.id, video, holder);
								}
							} else {
								processing = false;
							}
						}
					}
				}
				return true;
			}
		});

		holder.videoImage.setTag(section);
		// The thumbnail's single tap does what the holder callable does, but for this row's own
		// section.
		holder.videoImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final VideoViewHolder holder = CynoraApplication.viewHolderList.get((Integer) v.getTag());
					final Video video = mData.get((Integer) v.getTag());
					tapCount++;
					final Handler handler = new Handler();
					Runnable r = new Runnable() {

						@Override
						public void run() {
							if (tapCount == 1) {
								for (int i = 0; i < CynoraApplication.viewHolderList.size(); i++) {
									VideoViewHolder h = CynoraApplication.viewHolderList.get(i);
									if ((h.videoView.isPlaying() || h.videoView.getVisibility() == View.VISIBLE)
											&& !holder.vid.equals(h.vid)) {
										h.videoView.stopPlayback();
										h.videoView.setVisibility(View.INVISIBLE);
									}
								}
								HomeGridViewAdapter.this.notifyDataSetChanged();
								if (!holder.videoView.isPlaying()) {
									holder.videoView.requestFocus();
									holder.videoView.setVisibility(View.VISIBLE);
									holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

										@Override
										public void onPrepared(MediaPlayer mp) {
											holder.videoView.setOnPreparedListener(null);
											playVideo(holder);
											// Reports the play with this row's section, which
											// ReprVideoTask uses to pick the mData entry whose
											// play count it raises.
											new ReprVideoTask().execute(holder.vid, section);
										}
									});
								}
							}
							tapCount = 0;
						}
					};

					if (tapCount == 1) {
						handler.postDelayed(r, 250);
						return false;
					} else if (tapCount == 2) {
						tapCount = 0;
						// Unlike the video view's handler, this one sends the like or unlike
						// without checking for an open session.
						if (!processing) {
							processing = true;
							if (!video.like) {
								new LikeVideoTask().execute(video.id, video, holder);
							} else {
								new UnlikeVideoTask().execute(video.id, video, holder);
							}
						}
					}
				}
				return true;
			}
		});
		// The Video travels in the tag so the click opens the player for the row's current video,
		// not the one captured when the listener was made.
		holder.box_video_details.setTag(video);
		holder.box_video_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(fragment != null){
					// With a fragment, the player's result is delivered to that fragment under
					// Constants.REQUEST_PLAYER.
					fragment.startActivityForResult(new Intent(context, ActivityPlayer.class).putExtra("video", (Video) v.getTag()),Constants.REQUEST_PLAYER);	
				} else if ( context != null ){
					context.startActivity(new Intent(context, ActivityPlayer.class).putExtra("video", (Video) v.getTag()));	
				}
				
			}
		});
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		// Headers reuse VideoViewHolder but fill only its user fields.
		final VideoViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_header, parent, false);
			holder = new VideoViewHolder();
			holder.vuHeader = (ViewUser) convertView.findViewById(R.id.viewuserVU);
			holder.userImage = (ImageView) convertView.findViewById(R.id.player_user_image);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.homeTitlePosition);
			holder.ivCategory = (ImageView) convertView.findViewById(R.id.homeheaderBadgeIV);

			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		holder.tvDescription.setTypeface(CynoraApplication.openSansLight);

		Video video = mData.get(section);
		if (video != null) {
			// Returning true for every event consumes all touches on the header user view, and
			// ACTION_UP does nothing.
			holder.vuHeader.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						
					}
					return true;
				}
			});
			UrlImageViewHelper.setUrlDrawable(holder.userImage, video.user.avatar, R.drawable.icnuser, 120000);
			holder.userName.setText(video.user.getFullName());
			holder.tvDescription.setText(video.user.description);
			// No placeholder is given for the badge, so the view shows nothing until the image
			// loads.
			UrlImageViewHelper.setUrlDrawable(holder.ivCategory, video.user.badge, null, 120000);
		}
		return convertView;
	}

	/**
	 * Returning true from onError marks the error as handled, so VideoView does not show its own
	 * error dialog after the app's alert.
	 */
	private void playVideo(VideoViewHolder holder) {
		holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Dialogs.showAlertDialog(context, context.getString(R.string.app_name),
						context.getString(R.string.ws_play_error));
				return true;
			}
		});
		holder.videoView.start();
	}

	/**
	 * video and holder are set in doInBackground and read in onPostExecute, which AsyncTask runs
	 * after the background step on the UI thread.
	 */
	private class UnlikeVideoTask extends AsyncTask<Object, Integer, UnlikeVideoResponse> {

		Video video;
		VideoViewHolder holder;

		@Override
		protected UnlikeVideoResponse doInBackground(Object... params) {
			video = (Video) params[1];
			holder = (VideoViewHolder) params[2];
			UnlikeVideoRequest likeVideo = new UnlikeVideoRequest(context);
			return likeVideo.execute((Integer) params[0]);
		}

		@Override
		protected void onPostExecute(UnlikeVideoResponse response) {
			if (response != null) {
				// Only a success field equal to the string "true" changes state; a null or failed
				// response just releases processing.
				if (response.success.equals("true")) {
					video.like = false;
					// The local count drops by one, then the like icon plays the show and hide
					// animations and is hidden, and the data change rebinds the row with the new
					// count and icon.
					video.number_of_likes--;
					final Animation animation = AnimationUtils.loadAnimation(context, R.anim.show_like_video);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_like_video);
							myAnimation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									holder.likeImage.setVisibility(View.GONE);
									HomeGridViewAdapter.this.notifyDataSetChanged();
								}
							});
							holder.likeImage.startAnimation(myAnimation);
						}
					});
					// The icon is made visible and raised above the player before the show
					// animation so it is drawn on top.
					holder.likeImage.setVisibility(View.VISIBLE);
					holder.likeImage.bringToFront();
					holder.likeImage.startAnimation(animation);
				}
			}
			processing = false;
		}
	}

	private class LikeVideoTask extends AsyncTask<Object, Integer, LikeVideoResponse> {

		Video video;
		VideoViewHolder holder;

		@Override
		protected LikeVideoResponse doInBackground(Object... params) {
			video = (Video) params[1];
			holder = (VideoViewHolder) params[2];
			LikeVideoRequest likeVideo = new LikeVideoRequest(context);
			return likeVideo.execute((Integer) params[0]);
		}

		@Override
		protected void onPostExecute(LikeVideoResponse response) {
			if (response != null) {
				if (response.success.equals("true")) {
					// The change is skipped if the video is already liked, so a repeated success
					// does not count the like twice.
					if (!video.like) {
						video.like = true;
						video.number_of_likes++;
						final Animation animation = AnimationUtils.loadAnimation(context, R.anim.show_like_video);
						animation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_like_video);
								myAnimation.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										holder.likeImage.setVisibility(View.GONE);
										HomeGridViewAdapter.this.notifyDataSetChanged();
									}
								});
								holder.likeImage.startAnimation(myAnimation);
							}
						});
						holder.likeImage.setVisibility(View.VISIBLE);
						holder.likeImage.bringToFront();
						holder.likeImage.startAnimation(animation);
					}
				}
			}
			processing = false;
		}
	}

	/**
	 * params[0] is the video id sent in the play request and params[1] is the position whose play
	 * count is raised.
	 */
	private class ReprVideoTask extends AsyncTask<Object, Integer, PlayVideoResponse> {
		int pos = 0;

		@Override
		protected PlayVideoResponse doInBackground(Object... params) {
			pos = (Integer) params[1];
			PlayVideoRequest request = new PlayVideoRequest(context);
			return request.execute((Integer) params[0]);
		}

		@Override
		protected void onPostExecute(PlayVideoResponse response) {
			if (mData != null && mData.size() > 0) {
				// The count is raised whether or not the request succeeded, and positions below 1
				// map to 0, so a videoPos of -1 updates the first video.
				Video video = mData.get((pos<1)?0:pos);
				video.plays++;
			}
		}

	}
}

/*
 * Binds a feed of Video objects to rows that show a user header, title, date, like count,
 * thumbnail and an inline VideoView. Each bound holder is registered in
 * CynoraApplication.viewHolderList under its row position, and the touch listeners find their
 * holder through the position stored in the view tag. Releases on the thumbnail or the video are
 * counted in the shared tapCount. One release within 250 ms starts inline playback or toggles
 * play/pause, and two start a like or unlike task, with processing letting only one such task
 * start at a time. Touching the details box opens ActivityPlayer, and a prepared playback is
 * reported through ReprVideoTask, which then increments the local play count.
 */
package com.cynora.core.app.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityPlayer;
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

public class AdapterHome2 extends ArrayAdapter<Video> {

	/**
	 * The super constructor gets no list, so getCount and getVideo read this list instead of
	 * ArrayAdapter's own storage.
	 */
	private List<Video> mVideos;
	/**
	 * Shared by all rows and both tap listeners; it is reset to 0 by the posted runnable or on a
	 * double tap.
	 */
	public int tapCount = 0;
	/**
	 * Read by every holder's callable to choose the video for showVideoDetail; at its initial -1,
	 * getVideo returns null.
	 */
	public int videoPos = -1;
	/**
	 * Set true before a like or unlike task starts and cleared in that task's onPostExecute, so
	 * double taps are ignored while it is true.
	 */
	public Boolean processing = false;
	Fragment fragment;

	public AdapterHome2(Context context, List<Video> videos, Fragment fragment) {
		super(context, 0);
		mVideos = videos;
		this.fragment = fragment;
	}
	
	@Override
	public int getCount() {
		// The count comes from mVideos, so the list must be replaced through setData for the list
		// view to see changes.
		return mVideos.size();
	}

	public void setData(List<Video> videos) {
		mVideos = videos;
		notifyDataSetChanged();
	}
	
	public Video getVideo(int position) {
		// Out-of-range positions, including -1, and a null list all give null instead of throwing.
		return (mVideos != null && position >= 0 && position < mVideos.size()) ? mVideos.get(position) : null;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		VideoViewHolder viewHolder;
		View cell = convertView;
		// Checks if an existing cell is provided to me.
		if (cell != null && (cell.getTag() != null) ) {
			viewHolder = (VideoViewHolder) cell.getTag();
		} else {
			// The cell is inflated from its xml description.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			cell = inflater.inflate(R.layout.row_home2, parent, false);
			// Create a ViewHolder with pointers to established views
			viewHolder = new VideoViewHolder();
			viewHolder.title = (TextView) cell.findViewById(R.id.home_item_title);
			viewHolder.videoImage = (ImageView) cell.findViewById(R.id.video_image);
			viewHolder.video = (LinearLayout) cell.findViewById(R.id.video);
			viewHolder.videoView = (VideoView) cell.findViewById(R.id.videoView);
			viewHolder.likeImage = (ImageView) cell.findViewById(R.id.btnLike);
			viewHolder.date = (TextView) cell.findViewById(R.id.homerowDate);
			viewHolder.tvComments = (TextView) cell.findViewById(R.id.homerowComments);
			viewHolder.tvLikes = (TextView) cell.findViewById(R.id.homerowLikes);
			viewHolder.box_video_details = cell.findViewById(R.id.box_video_details);
			viewHolder.vuHeader = (ViewUser) cell.findViewById(R.id.viewuserVU);
			viewHolder.userName = (TextView) cell.findViewById(R.id.user_name);
			viewHolder.tvDescription = (TextView) cell.findViewById(R.id.homeTitlePosition);
			viewHolder.imgAvatar = (ImageView) cell.findViewById(R.id.user_avatar);
			// Built once per inflated cell and kept with the holder, so recycled cells keep the
			// same callable.
			viewHolder.callable = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					showVideoDetail(getVideo(videoPos));
					return null;
				}
			};
			// Store my ViewHolder as the cell's tag.
			cell.setTag(viewHolder);
		}
		// Bind data
		Video video = getVideo(position);
		if (video != null) {
			
			viewHolder.vuHeader.setUser(video.user);
			viewHolder.userName.setText(video.user.getFullName());
			viewHolder.tvDescription.setText(video.user.description);
			
			viewHolder.date.setTypeface(CynoraApplication.openSansLight);
			viewHolder.tvComments.setTypeface(CynoraApplication.openSansLight);
			viewHolder.tvLikes.setTypeface(CynoraApplication.openSansLight);
			// Registers the holder under the position it now shows; the touch listeners and the
			// stop loop below find holders through this registry.
			CynoraApplication.viewHolderList.put(position, viewHolder);
			viewHolder.vid = video.id;
			viewHolder.title.setText(video.title);
			viewHolder.date.setText(video.getDate(getContext(), true));
			viewHolder.tvLikes.setText(String.valueOf(video.number_of_likes));
			// The comment count is hidden on every bind.
			viewHolder.tvComments.setVisibility(View.GONE);
			// An OutOfMemoryError while loading the thumbnail is caught and a collection is
			// requested; the row then keeps whatever image it had.
			try {
				UrlImageViewHelper.setUrlDrawable(viewHolder.videoImage, 
						video.thumbnail, R.color.sek_video_bg, 120000L);
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			viewHolder.videoView.setVideoPath(video.video);
			// The position tag is reset on every bind, so the listener always acts on the row this
			// view currently shows.
			viewHolder.videoView.setTag(position);
			viewHolder.videoView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						final VideoViewHolder holder = CynoraApplication.viewHolderList.get((Integer)v.getTag());
						final Video video = mVideos.get(((Integer)v.getTag()).intValue());
						tapCount++;
						Handler h = new Handler();
						
						Runnable r = new Runnable() {
							public void run() {
								if(tapCount == 1) {
									if(holder.videoView.isPlaying()) {
										holder.videoView.pause();
									} else {
										holder.videoView.start();
									}
								}
								tapCount = 0;
							}
						};
						
						// A release that brings the counter to 1 posts the toggle 250 ms later,
						// returning false. A second release before then reaches 2 and toggles the
						// like instead, so the posted runnable sees tapCount != 1 and does nothing.
						if(tapCount == 1) {
							h.postDelayed(r, 250);
							return false;
						} else if(tapCount == 2) {
							// A second release resets the counter and starts a like or unlike,
							// based on the current like flag; in this listener that needs an open
							// session.
							tapCount = 0;
							if(!processing) {
								processing = true;
								if(CynoraApplication.sessionOpened(getContext())) {
									if(!video.like) {
										new LikeVideoTask().execute(video.id, video, holder);
									} else {
										new UnlikeVideoTask().execute(video.id, video, holder);
									}
								}
							}
						}
					}
					// Non-release events and the second release return true, which consumes them;
					// only the first release returns false, above.
					return true;
				}
			});
			viewHolder.videoImage.setTag(position);
			viewHolder.videoImage.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						final VideoViewHolder holder = CynoraApplication.viewHolderList.get((Integer)v.getTag());
						final Video video = mVideos.get(((Integer)v.getTag()).intValue());
						tapCount++;
						Handler h = new Handler();
						
						Runnable r = new Runnable() {
							public void run() {
								if(tapCount == 1) {
									// Walks registry keys 0 to size-1 and stops and hides every
									// other row's video that is playing or visible, comparing rows
									// by video id.
									for(int i = 0 ; i < CynoraApplication.viewHolderList.size(); i++) {
										VideoViewHolder displayedHolder = CynoraApplication.viewHolderList.get(i);
										if((displayedHolder.videoView.isPlaying() || displayedHolder.videoView.getVisibility() == View.VISIBLE) && !holder.vid.equals(displayedHolder.vid)) {
											displayedHolder.videoView.stopPlayback();
											displayedHolder.videoView.setVisibility(View.INVISIBLE);
										}
									}
									

									// The list is refreshed before this row's video is made
									// visible and its prepare listener is set.
									notifyDataSetChanged();
									if(!holder.videoView.isPlaying()) {
										
										holder.videoView.requestFocus();
										holder.videoView.setVisibility(View.VISIBLE);
										
										// Playback starts, and the play is reported, only once the
										// VideoView has finished preparing; once only, so a later
										// rebind that sets a path again does not replay or report.
										holder.videoView.setOnPreparedListener(new OnPreparedListener() {
											@Override
											public void onPrepared(MediaPlayer mp) {
												// The listener is cleared first so that a later
												// prepare of the same view does not run this block
												// again.
												holder.videoView.setOnPreparedListener(null);
												playVideo(holder);
												// Arguments are the video id and the row position;
												// the task uses the position to pick the video whose
												// play count it increments.
												new ReprVideoTask().execute(holder.vid, position);
											}
										});
									}
								}
	
								tapCount = 0;
							}
						};

						// The same 250 ms single/double release timing as the video listener, but
						// a double tap here does not check for an open session.
						if(tapCount == 1) {
							h.postDelayed(r, 250);
							return false;
						} else if(tapCount == 2) {

							tapCount = 0;
							if(!processing) {
								processing = true;
								if(!video.like) {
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
			
			// The Video object itself is stored, so the detail screen gets the item bound last,
			// not a position.
			viewHolder.box_video_details.setTag(video);
			viewHolder.box_video_details.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						showVideoDetail((Video)v.getTag());
					}
					// Returns false so the touch is not consumed by this listener.
					return false;
				}
			});
			
			// The avatar is loaded only when the inflated layout contains that view.
			if(viewHolder.imgAvatar != null)
				UrlImageViewHelper.setUrlDrawable(viewHolder.imgAvatar, 
					video.user.avatar, R.drawable.icnuser, 120000l);
		}
		return cell;
	}
	

	/**
	 * With a fragment, the player starts with REQUEST_PLAYER so its result comes back to that
	 * fragment; otherwise it starts from the context with no result.
	 */
	private void showVideoDetail(Video v) {
		if(fragment != null)
			fragment.startActivityForResult(new Intent(getContext(), ActivityPlayer.class).putExtra("video", v), Constants.REQUEST_PLAYER);
		else if(getContext() != null)
			getContext().startActivity(new Intent(getContext(), ActivityPlayer.class).putExtra("video", v));
	}

	/**
	 * Returning true marks playback errors as handled, so the MediaPlayer does not go on to call
	 * its completion listener; the user sees an alert instead.
	 */
	private void playVideo(VideoViewHolder holder) {
		holder.videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Dialogs.showAlertDialog(getContext(), getContext().getString(R.string.app_name), getContext().getString(R.string.ws_play_error));
				return true;
			}
		});
		holder.videoView.start();
	}


	/**
	 * Expects params in the order video id (Integer), Video, holder. The fields are set in
	 * doInBackground and read in onPostExecute.
	 */
	private class LikeVideoTask extends AsyncTask<Object, Integer, LikeVideoResponse> {
		Video video;
		VideoViewHolder holder;
		@Override
		protected LikeVideoResponse doInBackground(Object... params) {
			video = (Video)params[1];
			holder = (VideoViewHolder)params[2];
			LikeVideoRequest likeVideo = new LikeVideoRequest(getContext());
			return likeVideo.execute((Integer)params[0]);
		}

		@Override
		protected void onPostExecute(LikeVideoResponse info) {
			// Only a non-null response whose success string is "true" changes the video; in every
			// case processing is cleared at the end.
			if(info != null && info.success.equals("true")) {
				// Skips the increment when the video is already liked, so number_of_likes does
				// not rise twice.
				if(!video.like) {
					video.like = true;
					video.number_of_likes = video.number_of_likes+1;
					
					// The show animation chains into the hide animation, and when that ends the
					// like image is hidden and the list refreshed.
					Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show_like_video);
					
					myAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_like_video);
							myAnimation.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									holder.likeImage.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
							});
							holder.likeImage.startAnimation(myAnimation);
						}
					});
					
			    	holder.likeImage.setVisibility(View.VISIBLE);
			    	holder.likeImage.bringToFront();
			    	holder.likeImage.startAnimation(myAnimation);
					
					
				}
			}
			processing = false;
		}
	}

	/**
	 * Takes the same params as LikeVideoTask. On success it clears like, decrements
	 * number_of_likes and plays the same show/hide animations.
	 */
	private class UnlikeVideoTask extends AsyncTask<Object, Integer, UnlikeVideoResponse> {
		Video video;
		VideoViewHolder holder;
		@Override
		protected UnlikeVideoResponse doInBackground(Object... params) {
			video = (Video)params[1];
			holder = (VideoViewHolder)params[2];
			UnlikeVideoRequest likeVideo = new UnlikeVideoRequest(getContext());
			return likeVideo.execute((Integer)params[0]);
		}

		@Override
		protected void onPostExecute(UnlikeVideoResponse info) {
			if(info != null && info.success.equals("true")) {
				
				// Applied without checking the current flag, so each successful response lowers
				// number_of_likes by one.
				video.like = false;
				video.number_of_likes = video.number_of_likes-1;
				
				Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show_like_video);
				myAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_like_video);
						myAnimation.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								holder.likeImage.setVisibility(View.GONE);
								notifyDataSetChanged();
							}
						});
						holder.likeImage.startAnimation(myAnimation);
					}
				});
				
				holder.likeImage.setVisibility(View.VISIBLE);
				holder.likeImage.bringToFront();
		    	holder.likeImage.startAnimation(myAnimation);
			}
			
			processing = false;
		}
	}
	
	/**
	 * Reports one play of a video and then increments the local play count of the row at pos.
	 */
	private class ReprVideoTask extends AsyncTask<Object, Integer, PlayVideoResponse> {
		int pos = 0;
		@Override
		protected PlayVideoResponse doInBackground(Object... params) {
			pos = (Integer)params[1];
			PlayVideoRequest request = new PlayVideoRequest(getContext());
			return request.execute((Integer)params[0]);
		}

		@Override
		protected void onPostExecute(PlayVideoResponse info) {
			// The increment does not depend on the response, which may be null; it is skipped only
			// for a null or empty list.
			if(mVideos != null && mVideos.size() > 0) {
				// Positions below 1 map to index 0, for example -1 gives 0 and 3 stays 3.
				Video v = mVideos.get(pos < 1 ? 0 : pos);
				v.plays = v.plays +1;
			}
		}
	}
}

/*
 * Runs one background request that builds a data-row model from a URL, picking the model class by
 * a type string. It saves the model to disk under a file named after the integer key, then tells a
 * listener how it went. The constructor only stores its arguments, and all the work happens in
 * run(). run() maps the type to a model, writes it with one retry, and calls onCacheReady when the
 * model has rows or is forced ready, or onCacheError otherwise. Any Exception along the way goes
 * to onException. The key and arg are handed back unchanged so the listener can match each result
 * to its request.
 */
package com.zalralor.dataaccess;

import android.util.Log;

import com.zalralor.app_827.attendees.AttendeesModel;
import com.zalralor.app_827.badges.BadgesModel;
import com.zalralor.app_827.badges.BadgesPreviewModel;
import com.zalralor.app_827.categories.CategoriesModel;
import com.zalralor.app_827.fanwall.CommentsModel;
import com.zalralor.app_827.features.FeaturesModel;
import com.zalralor.app_827.geofencing.GeoFencingModel;
import com.zalralor.app_827.goldenticket.GoldenTicketModel;
import com.zalralor.app_827.home.HomeModel;
import com.zalralor.app_827.interactivemap.InteractiveMapModel;
import com.zalralor.app_827.items.ExtrasModel;
import com.zalralor.app_827.items.ItemsModel;
import com.zalralor.app_827.locations.LocationsModel;
import com.zalralor.app_827.menus.MenusItemModel;
import com.zalralor.app_827.menus.MenusModel;
import com.zalralor.app_827.menus.MenusSectionModel;
import com.zalralor.app_827.music.DiscographyModel;
import com.zalralor.app_827.music.MusicModel;
import com.zalralor.app_827.news.NewsModel;
import com.zalralor.app_827.photos.PhotocardsModel;
import com.zalralor.app_827.photos.PhotosModel;
import com.zalralor.app_827.polls.PollsModel;
import com.zalralor.app_827.recentactivity.RecentActivityModel;
import com.zalralor.app_827.sports.AthleteModel;
import com.zalralor.app_827.topusers.TopUsersModel;
import com.zalralor.app_827.tour.TourDetailModel;
import com.zalralor.app_827.tour.TourGoingUsersModel;
import com.zalralor.app_827.tour.TourModel;
import com.zalralor.app_827.tour.TourPhotosModel;
import com.zalralor.app_827.user.FriendsModel;
import com.zalralor.app_827.user.MessagesModel;
import com.zalralor.app_827.user.UserProfileModel;
import com.zalralor.app_827.videos.LivestreamModel;
import com.zalralor.app_827.videos.PlaylistModel;
import com.zalralor.app_827.videos.UstreamModel;
import com.zalralor.app_827.videos.VideosModel;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.InAppPurchaseListModel;
import com.zalralor.models.LinksModel;
import com.zalralor.models.SearchModel;
import com.zalralor.models.StoreModel;
import com.zalralor.models.UpdatesModel;

/**
 * Each instance serves a single request; like any Thread it can be started only once.
 */
public class DataThreadNetwork extends Thread {

	public static final String TAG = DataThreadNetwork.class.getName();
	private String url;
	private String type;
	/**
	 * Stays null when the type matches none of the branches in run(), and that null is what leads
	 * to the "DataModel is Null" error callback.
	 */
	private AbstractDataRowModel dataModel;
	private OnNetworkDataListener callback;
	/**
	 * Used both as the cache file name, through String.valueOf, and as an id echoed back to the
	 * listener; a null key yields the file name "null".
	 */
	private Integer key;
	/**
	 * Opaque value passed back to the listener untouched in every callback.
	 */
	private Object arg;

	public DataThreadNetwork(String url, String type,
			OnNetworkDataListener callback, Integer key, Object arg) {
		// Names the thread from TAG, "->" and the request type so each request's thread can be
		// told apart in logs.
		super(Strings.build(TAG, "->", type));
		this.url = url;
		this.type = type;
		this.callback = callback;
		this.key = key;
		this.arg = arg;
	}

	@Override
	public void run() {

		try {
			// Matching is exact and case-sensitive, and several types share one model class; for
			// example "News" and "TwitterDetail" both build a NewsModel. A null type throws
			// NullPointerException here, which the general catch turns into an error callback.
			if (type.equals("Roster")) {
				dataModel = new AthleteModel(url);
			} else if (type.equals("Attendees")) {
				dataModel = new AttendeesModel(url);
			} else if (type.equals("Badges")) {
				dataModel = new BadgesModel(url);
			} else if (type.equals("BadgesDetail")) {
				dataModel = new BadgesPreviewModel(url);
			} else if (type.equals("Categories")) {
				dataModel = new CategoriesModel(url);
			} else if (type.equals("FanWall") || type.equals("Comments") || type.equals("CommentsReplies")) {
					dataModel = new CommentsModel(url);
				
			} else if (type.equals("Discography")
					|| type.equals("DiscographyDetail")) {
				dataModel = new DiscographyModel(url);
			} else if (type.equals("Extras")) {
				dataModel = new ExtrasModel(url);
			} else if (type.equals("Favorites")) {
				dataModel = new FavoritesModel(url);
			} else if (type.equals("Features") || type.equals("FeaturesCategories")) {
				dataModel = new FeaturesModel(url);
			} else if (type.equals("Friends")) {
				dataModel = new FriendsModel(url);
			} else if (type.equals("GeoFencing")) {
				dataModel = new GeoFencingModel(url);				
			} else if (type.equals("GoldenTicketDialog")) {
				dataModel = new GoldenTicketModel(url);
			} else if (type.equals("Home")) {
				dataModel = new HomeModel(url);

			} else if (type.equals("Items") || type.equals("ItemsDetail")
					|| type.equals("Speakers") || type.equals("Directory")) {
				dataModel = new ItemsModel(url);
			} else if (type.equals("InAppPurchaseList")) {
				dataModel = new InAppPurchaseListModel(url);

			} else if (type.equals("Links")) {
				dataModel = new LinksModel(url);
			} else if (type.equals("Livestream")) {
				dataModel = new LivestreamModel(url);
			} else if (type.equals("Locations")
					|| type.equals("LocationsDetail")) {
				dataModel = new LocationsModel(url);
			} else if (type.equals("Menus")) {
				dataModel = new MenusModel(url);
			} else if (type.equals("MenusItemDetail")) {
				dataModel = new MenusItemModel(url);
			} else if (type.equals("MenusSection")) {
				dataModel = new MenusSectionModel(url);
			} else if (type.equals("Messages") || type.equals("MessagesReplies")) {
					dataModel = new MessagesModel(url);
			} else if (type.equals("Music") || type.equals("MusicDetail")) {
				dataModel = new MusicModel(url);
			} else if (type.equals("News") || type.equals("NewsDetail")
					|| type.equals("Twitter") || type.equals("TwitterDetail")) {
				dataModel = new NewsModel(url);
			} else if (type.equals("PhotocardsGallery")) {
				dataModel = new PhotocardsModel(url);
			} else if (type.equals("Photos")) {
				dataModel = new PhotosModel(url);
			} else if (type.equals("Playlist")) {
				dataModel = new PlaylistModel(url);
			} else if (type.equals("Polls") || type.equals("PollsDetail")) {
				dataModel = new PollsModel(url);
			} else if (type.equals("RecentActivity")) {
				dataModel = new RecentActivityModel(url);
			}else if (type.equals("SearchResults")) {
				dataModel = new SearchModel(url);
			}else if (type.equals("Store")) {
				dataModel = new StoreModel(url);

			} else if (type.equals("TopUsers")) {
				dataModel = new TopUsersModel(url);
			} else if (type.equals("Tour") || type.equals("Sessions")) {
				dataModel = new TourModel(url);
			} else if (type.equals("TourGoingUsers")) {
				dataModel = new TourGoingUsersModel(url);
			} else if (type.equals("TourPhotos")) {
				dataModel = new TourPhotosModel(url);
			} else if (type.equals("TourDetail")) {
				dataModel = new TourDetailModel(url);
			} else if (type.equals("Updates")) {
				dataModel = new UpdatesModel(url);
			} else if (type.equals("InteractiveMapPreload")) {
				dataModel = new InteractiveMapModel(url);
			} else if (type.equals("UserProfile") || type.equals("UserAccount")) {
				dataModel = new UserProfileModel(url);
			} else if (type.equals("Ustream")) {
				dataModel = new UstreamModel(url);
			} else if (type.equals("Videos") || type.equals("VideosDetail")) {
				dataModel = new VideosModel(url);
			}

			// Computed before the null check because the error callbacks below reuse the file
			// name.
			String filename = String.valueOf(key);
			FileSystemAccessor files = FileSystemAccessor.get();

			if (dataModel != null) {
				// A failed write is retried exactly once. If both attempts fail, the thread only
				// logs and still reports the model as ready or empty, so the callback carries no
				// sign of the disk failure.
				boolean success = files.putObjectToFile(filename, dataModel);
				if (!success) {
					Log.e(TAG,
							Strings.build("FAILURE PUT TO DISK. retrying for type -> ",
									dataModel.getClass().getName()));

					success = files.putObjectToFile(filename, dataModel);
					if (!success) {
						Log.e(TAG,
								Strings.build("aborting for type -> ", dataModel.getClass()
										.getName()));
					}
				}
			}

			// With no listener the model is still saved, but the outcome goes unreported.
			if (callback != null) {
				if (dataModel == null) {
					Log.e(TAG,
							Strings.build("DataModel is Null", ", make sure the right model type (",
									type, ") was set."));
					callback.onCacheError(
							new Exception("DataModel is Null"), key, filename, filename, arg);
				} else if (!Utils.isEmpty(dataModel.getData()) || dataModel.isDataReadyForced()) {
					callback.onCacheReady(dataModel, key, url, type, arg);
				} else {
					callback.onCacheError(
							new Exception("Zero Records"), key, filename, filename, arg);
				}
			}
		} catch (ClassCastException ce) {
			onException(Strings.build("CLASS CAST EXCEPTION for type->", type), ce);
		} catch (Exception e) {
			onException("General Exception caught in DataThreadNetwork", e);
		}
	}

	/**
	 * Reports with the URL and type rather than the file name. It is reached for exceptions thrown
	 * anywhere in run(), including from inside onCacheReady, so a listener may receive
	 * onCacheReady followed by onCacheError.
	 */
	private void onException(String message, Exception e) {
		Log.e(TAG, message, e);
		if (callback != null) {
			callback.onCacheError(e, key, url, type, arg);
		}
	}
}

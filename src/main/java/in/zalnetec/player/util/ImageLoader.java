/*
 * Loads video thumbnails and images behind content uris off the main thread, then hands each
 * bitmap, its id and a target view to callbacks. A request first checks a bitmap cache keyed by
 * id. On a miss it either joins a pending load for that id or starts a new AsyncTask on a shared
 * ten-thread pool. The enum's single constant makes both maps process-wide. Each task removes
 * itself from the pending map when it finishes on the main thread.
 */
package in.zalnetec.player.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import in.zalnetec.player.MusicPlayerApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ImageLoader {
	INSTANCE;

	/**
	 * Cap on entries in each map: inserting the 501st entry evicts the oldest inserted one.
	 */
	private static final int MAX_SIZE = 500;


	/**
	 * Shared by all tasks, so at most ten loads run at once and further tasks wait in the queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(10);
	/**
	 * Insertion-ordered, not access-ordered, so eviction is first-in first-out and reading a
	 * bitmap does not keep it from being dropped.
	 */
	private Map<Long, Bitmap> thumbCache = Collections.synchronizedMap(new LinkedHashMap<Long, Bitmap>() {
		private static final long serialVersionUID = 3306699752569645797L;

		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<Long, Bitmap> eldest) {
			if (size() > MAX_SIZE) {
				return true;
			}
			return false;
		}

	});

	/**
	 * Holds tasks still loading, keyed by id, so a second request for the same id can join a
	 * running load instead of starting another.
	 */
	private Map<Long, ImageDownloader> taskCache = Collections.synchronizedMap(new LinkedHashMap<Long, ImageDownloader>() {

		private static final long serialVersionUID = 996621728722240727L;

		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<Long, ImageDownloader> eldest) {
			if (size() > MAX_SIZE) {
				return true;
			}
			return false;
		}

	});

	private Bitmap getBitmap(Long videoId) {
		return thumbCache.get(videoId);
	}

	private void addImage(Long id, Bitmap image) {
		thumbCache.put(id, image);
	}

	public void displayBitmap(Long videoId, ImageView thumbnail, ImageCallBack imageCallBack) {
		// An id of 0 is ignored and no callback runs; the comparison unboxes videoId, so a null id
		// throws NullPointerException here, outside the try.
		if (videoId != 0) {
			Bitmap bitmap = getBitmap(videoId);
			if (bitmap == null) {
				try {
					// The pending task is removed from the map, not just read; a task that is
					// still live reports to the added callback with the thumbnail view of the
					// request that started it, not this one.
					ImageDownloader oldDownloader = taskCache.remove(videoId);
					if (oldDownloader != null && !oldDownloader.isCancelled()) {
						oldDownloader.addCallBack(imageCallBack);
					} else {
						ImageDownloader imageDownloader = new ImageDownloader(imageCallBack, videoId, "bitmap", thumbnail);
						taskCache.put(videoId, imageDownloader);
						imageDownloader.executeOnExecutor(executor);
					}
				} catch (Exception e) {
					Log.e(ImageLoader.class.getSimpleName(), "Exception during displayBitmap : " + e.getMessage());
				}
			} else {
				// On a cache hit the callback runs at once on the calling thread.
				imageCallBack.imageDownloadingFinished(videoId, bitmap, thumbnail);
			}
		}
	}

	/**
	 * Same flow as the other overload, but the task loads from the uri; that path does not add its
	 * result to thumbCache, so the cache check here hits only for ids cached by the video path.
	 */
	public void displayBitmap(Long videoId, Uri uri, ImageView thumbnail, ImageCallBack imageCallBack) {
		if (videoId != 0) {
			Bitmap bitmap = getBitmap(videoId);
			if (bitmap == null) {
				try {
					ImageDownloader oldDownloader = taskCache.remove(videoId);
					if (oldDownloader != null && !oldDownloader.isCancelled()) {
						oldDownloader.addCallBack(imageCallBack);
					} else {
						ImageDownloader imageDownloader = new ImageDownloader(imageCallBack, videoId, uri, "bitmap", thumbnail);
						taskCache.put(videoId, imageDownloader);
						imageDownloader.executeOnExecutor(executor);
					}
				} catch (Exception e) {
					Log.e(ImageLoader.class.getSimpleName(), "Exception during displayBitmap : " + e.getMessage());
				}
			} else {
				imageCallBack.imageDownloadingFinished(videoId, bitmap, thumbnail);
			}
		}
	}

	/**
	 * Async Task for Image handling
	 */
	private class ImageDownloader extends AsyncTask<Void, Void, Object> {
		private String key;
		private URL url;
		private List<ImageCallBack> imageCallBackList = new ArrayList<ImageCallBack>();
		private Long id;
		private String imageType;
		private ImageView thumbnail;
		private Uri uri;

		ImageDownloader(ImageCallBack imageCallBack, Long id, Uri uri, String imageType, ImageView thumbnail) {
			this.id = id;
			this.imageType = imageType;
			this.thumbnail = thumbnail;
			this.uri = uri;
			imageCallBackList.add(imageCallBack);
		}

		ImageDownloader(ImageCallBack imageCallBack, Long id, String imageType, ImageView thumbnail) {
			this.id = id;
			this.imageType = imageType;
			this.thumbnail = thumbnail;
			this.uri = null;
			imageCallBackList.add(imageCallBack);
		}

		@Override
		protected Object doInBackground(Void... none) {
			// addCallBack locks the callback list, not the task, so it does not wait for this load.
			synchronized (this) {

				ContentResolver crThumb = MusicPlayerApplication.getContext().getContentResolver();
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();

				// Decodes at half width and height, a quarter of the pixels; in the uri path only
				// decodeFile uses these options, not getBitmap.
				options.inSampleSize = 2;

				if (uri != null) {
					try {
						bitmap = MediaStore.Images.Media.getBitmap(crThumb, uri);

						String[] proj = { MediaStore.Images.Media.DATA };
						// Reads the file path from the DATA column of the first row; the half-size
						// decode below replaces the full-size bitmap, which is returned only if a
						// later step throws.
						Cursor cursor = crThumb.query(uri, proj, null, null, null);
						String url;
						try {
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();

							url = cursor.getString(column_index);
						} finally {
							cursor.close();
						}


						bitmap = BitmapFactory.decodeFile(url, options);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Micro thumbnail of the video with this id; it is cached even when null, and
					// a null entry reads as a miss.
					bitmap = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
					addImage(id, bitmap);
				}

				return bitmap;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread. A null result calls no callbacks, and the next request for the
			// id starts a new load.
			taskCache.remove(id);
			if (result != null) {
				synchronized (imageCallBackList) {
					for (ImageCallBack cb : imageCallBackList) {
						cb.imageDownloadingFinished(id, (Bitmap) result, thumbnail);
					}
				}
			}
		}

		/**
		 * Locks the list that onPostExecute iterates, so a callback is never added in the middle
		 * of that loop.
		 */
		public void addCallBack(ImageCallBack imageCallBack) {
			synchronized (imageCallBackList) {
				imageCallBackList.add(imageCallBack);
			}
		}

		protected InputStream makeInternetCall(URL url) {
			InputStream stream = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				if (connection.getResponseCode() == 200) {
					stream = connection.getInputStream();
				}
			} catch (IOException e) {
				Log.e(ImageLoader.class.getSimpleName(), "IOException during makeInternetCall : "
						+ e.getMessage());
			}
			return stream;
		}
	}

}

/*
 * Resolves an image URL for an ImageView and shows the image, trying three sources in turn: an
 * in-memory map of soft references, a JPEG file on external storage, and a background HTTP
 * download. loadImageByLinks picks a URL from a PictureLink list by type and screen width, then
 * hands it to loadImageByURL, which runs that chain. A download runs in AsyncImageLoaderImpl; on
 * success its onPostExecute shows the image, puts it in IMAGE_CACHE and writes it to storage, so
 * later calls for the same URL stop earlier in the chain. The placeholder drawable is shown while
 * loading and when no image is found.
 */
package org.obnotra.util.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.obnotra.AppConfig;
import org.obnotra.generic.R;
import org.obnotra.object.PictureLink;
import org.obnotra.util.ExceptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AsyncImageLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger("AsyncImageLoader");
	/**
	 * the map for cache.
	 */
	public static final Map<String, SoftReference<Drawable>> IMAGE_CACHE = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Returns the picture address of the first link whose type equals imageType, or null when none
	 * matches. An empty list skips the loop and gives null. imageType must not be null, since
	 * equals is called on it.
	 */
	public static String getImageUrl(List<PictureLink> linkList,String imageType){
		String imageUrl = null;
		for(int i = 0; i < linkList.size(); i++){
			if(imageType.equals(linkList.get(i).getType())){
				imageUrl = linkList.get(i).getPictureAddress();
				break;
			}
		}
		return imageUrl;
	}
	/**
	 * Picks the image url of the wanted size from the links and loads it into the image view.
	 * @param activity
	 * @param linkList
	 * @param imageView
	 * @param type
	 */
	public static final void loadImageByLinks(Activity activity, List<PictureLink> linkList,
			final ImageView imageView,String type) {
		// The placeholder is set first so the view does not keep showing an earlier image while
		// the lookup runs, or when no URL is found.
		imageView.setImageResource(R.drawable.film_image_default);
		WindowManager wm = activity.getWindowManager();

		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		String imageUrl = null;
		// Only type "larger" on a display at least 480 pixels wide asks for the 320x480 link.
		// Every other case tries 240x320 first and falls back to 320x480 when that link is null or
		// empty. For example, "larger" at width 320 takes the else branch.
		if(type.equals("larger") && screenWidth >= 480){
			imageUrl = getImageUrl(linkList,"mobile_FP_320x480");
		}else{
			imageUrl = getImageUrl(linkList,"mobile_FP_240x320");
			if((imageUrl == null || "".equals(imageUrl))){
				imageUrl = getImageUrl(linkList,"mobile_FP_320x480");
			}
		}
		if ((imageUrl == null || "".equals(imageUrl))) {
			LOGGER.debug("Could not find film image URL.");
		}else{
			try {
				// Spaces become %20 before parsing, so "a b.jpg" is passed on as "a%20b.jpg". A
				// URL that still fails to parse is only printed, and the placeholder stays.
				URI uri = new URI(imageUrl.replace(" ", "%20"));
				loadImageByURL(activity,uri.toString(), imageView);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the image for imageURL from the first source that has it: memory, then storage, then
	 * an asynchronous download. It touches imageView directly, so it belongs on the UI thread.
	 */
	public static final void loadImageByURL(Activity activity,
			String imageURL, final ImageView imageView) {
		
		// containsKey alone is not enough. The garbage collector may have cleared the
		// SoftReference, leaving the key mapped to a reference whose get() returns null.
		if (IMAGE_CACHE.containsKey(imageURL) && IMAGE_CACHE.get(imageURL).get() != null) {
			LOGGER.debug("Cache found image, imageURL[{}]", imageURL);
			Drawable imageDrawable = IMAGE_CACHE.get(imageURL).get();
			// set the cached image to image view
			imageView.setImageDrawable(imageDrawable);
		} else {
			Bitmap bm = getImageFromSD(imageURL);
			if (bm != null) {
				Drawable dra = new BitmapDrawable(bm); 
				LOGGER.debug("sdcard found image, imageURL[{}]", imageURL);
				imageView.setImageDrawable(dra);
				// A storage hit is promoted into the memory cache, so the next call for this URL
				// returns at the first check.
				IMAGE_CACHE.put(imageURL, new SoftReference<Drawable>(dra));
			} else {
				LOGGER.debug("Cache not found image, imageURL[{}]", imageURL);
				// Download the image and save it to local disk.
				AsyncImageLoaderImpl imageLoader = new AsyncImageLoaderImpl(
						activity, imageURL, imageView);
				// Nothing here waits for the task. The view is filled later by its onPostExecute.
				imageLoader.execute();
			}
		}
	}
	/**
	 * Writes the bitmap as a JPEG at quality 50 under AppConfig.AppImageFolder on external
	 * storage, using the name from getImageName. It does nothing when storage is not mounted, and
	 * write errors are only printed. The cast requires result to be a BitmapDrawable.
	 */
	private static void saveImageInSD(Drawable result,String imageURL){
		Bitmap bit = (((BitmapDrawable)result).getBitmap());
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){   
			// check the SD card if exists and give the root path. 
			File file = new File(Environment.getExternalStorageDirectory(),  
					AppConfig.AppImageFolder);  // get the folder.
			if (!file.exists())  
			{  
				file.mkdir();  //folder not exists then make it
			}
			File imageFile = new File(file,getImageName(imageURL));  //get file instance and set image objects of the saved file name   
			// Save the file; the stream creates it and is closed on every path.
			try (FileOutputStream fos = new FileOutputStream(imageFile)) {   // Gets the stream
				bit.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();  
			}  catch (FileNotFoundException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			}   	
		}
	}
	/**
	 * Reads from AppConfig.AppImagePath with the name getImageName gives. decodeFile returns null
	 * when the file is absent or cannot be decoded, which loadImageByURL treats as a miss.
	 */
	private static Bitmap getImageFromSD(String imageURL){

		String defaultImageFile = AppConfig.AppImagePath+"/"+getImageName(imageURL);
		return BitmapFactory.decodeFile(defaultImageFile); 
	}	
	private static String getImageName(String imageURL){
		String result = "";
		if(imageURL != null){
			String s = imageURL.replaceAll("/", "#");
			if(s.length() < 20){
				result = s+".jpg";
			}else{
				// The whole URL's hash keeps apart URLs whose last 20 characters are the same.
				result = Integer.toHexString(imageURL.hashCode()) + s.substring(s.length() - 20)+".jpg";
			}
		}
		return result;
	}
	
	/**
	 * Fetches url with a new DefaultHttpClient. BufferedHttpEntity reads the whole body into
	 * memory before it is decoded. Network and protocol errors propagate to the caller, here the
	 * background task.
	 */
	public static final Drawable loadDrawableFromUrlNew(String url) throws ClientProtocolException, IOException {
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(httpRequest);
		HttpEntity entity = response.getEntity();
		BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
		return Drawable.createFromStream(bufferedHttpEntity.getContent(),
		"");
	}
	
	/**
	 * Copies the stream from URL.getContent into a byte array in 1024-byte chunks, then decodes
	 * the bytes. On a malformed URL or a read error, the error is printed and decoding runs on
	 * whatever bytes were read, possibly none.
	 */
	public static final Drawable loadDrawableFromUrl(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream inputStream = (InputStream) new URL(url).getContent()) {
			BufferedInputStream bis = new BufferedInputStream(inputStream, 8192);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = bis.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] data = out.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	/**
	 * Downloads one URL for one ImageView through AsyncTaskEx. Its private constructor limits
	 * creation to code inside AsyncImageLoader.
	 */
	static final class AsyncImageLoaderImpl extends AsyncTaskEx<Void, Void, Drawable> {

		ImageView imageView;
		private String imageURL;

		private AsyncImageLoaderImpl(final Activity context, String imageURL,
				final ImageView imageView) {

			super(context);
			this.imageURL = imageURL;
			this.imageView = imageView;
		}

		@Override
		protected Drawable doInBackground(Void... params) throws Exception {
			Drawable loadedImage = loadImageFromUrl(imageURL);
			return loadedImage;
		}

		protected Drawable loadImageFromUrl(String imageUrlString)
				throws IOException {
			return loadDrawableFromUrlNew(imageUrlString);
		}

		/**
		 * Replaces the base handler set instead of calling super, so a failed download is handled
		 * by resetting the view to the placeholder rather than by the handlers that AsyncTaskEx
		 * registers.
		 */
		protected void onSetExceptionHandlers() {

			super.addExceptionHandler(new ExceptionHandler<Exception>() {

				@Override
				protected void handleInternal(Activity ctx, Exception e) {
					imageView.setImageResource(R.drawable.film_image_default);
				}
			});
		}

		protected void onPreExecute() {
			imageView.setImageResource(R.drawable.film_image_default);
		}

		/**
		 * Only a non-null drawable is shown, cached and saved; a null result leaves the
		 * placeholder set in onPreExecute. The storage write here runs on the UI thread.
		 */
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				//set the image to imageview.
				imageView.setImageDrawable(result);
				//put to CAche
				IMAGE_CACHE.put(imageURL, new SoftReference<Drawable>(result));
				//put to sd card
				saveImageInSD(result,imageURL);
			}
		}
	}
}

/*
 * Wraps Universal Image Loader behind a singleton. init must run once before any display call; it
 * sets up the global ImageLoader with a 2 MB LRU memory cache, an unlimited disk cache in the
 * app's own cache directory, MD5-hashed file names and FIFO task order. displayImage then loads a
 * URL or path into a view with a fallback drawable.
 */
package cn.brivevan.outside.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.brivevan.outside.ui.R;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaders {

	/**
	 * "%packagename%" is a placeholder that init fills in with the running package name.
	 */
	private static final String IMAGE_CACHE_PATH = "/%packagename%/image/Cache";
	private static final int DEFAULT_IMAGE_RES = R.drawable.icon;

	private static ImageLoaders mLoader = null;

	private ImageLoaders(){}

	/**
	 * Creates the instance on the first call and returns the same one after that.
	 */
	public static ImageLoaders getInstance(){
		if(mLoader == null){
			mLoader = new ImageLoaders();
		}
		return mLoader;
	}

	public void init(Context context){
		// Replaces the placeholder with the package name, e.g.
		// "/cn.brivevan.outside.ui/image/Cache".
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, IMAGE_CACHE_PATH.replaceFirst("%packagename%", context.getPackageName()));
		// Memory cache size is 2*1024*1024 = 2,097,152 bytes; denying multiple sizes keeps only
		// one decoded size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY-2)
		.memoryCache(new LruMemoryCache(2*1024*1024))
		.memoryCacheSize(2*1024*1024)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();
		ImageLoader.getInstance().init(config);
	}

	public void displayImage(ImageView targetView, String urlOrPath){
		// Uses the app icon as the fallback when loading fails.
		this.displayImage(targetView, urlOrPath, DEFAULT_IMAGE_RES);
	}

	public void displayImage(ImageView targetView, String urlOrPath, int defaultImage){
		// Only the fail image is applied by the options builder, so defaultImage appears when the
		// load fails.
		ImageLoader.getInstance().displayImage(urlOrPath, targetView, getDefaultDisplayImageOptions(null, defaultImage, defaultImage, defaultImage));
	}

	private DisplayImageOptions getDefaultDisplayImageOptions(String imageType, int stubImageRes, int emptyImageRes, int failImageRes){
		// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory; EXACTLY scales the
		// decoded image to the target view's size.
		return new DisplayImageOptions.Builder()
		.showImageOnFail(failImageRes)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}

}

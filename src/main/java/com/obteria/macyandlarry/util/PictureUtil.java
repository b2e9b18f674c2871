/*
 * Downscales local images for sending and storage. getSampOriginalPic and getThumbnail both use
 * getSmallBitmap. It decodes once for bounds only, picks a power-of-two sample size in
 * calculateInSampleSize, then decodes again. Each then writes a JPEG under /unxin/images/origina/
 * or /unxin/images/thumbnail/ through FileUtil.createFile and recycles the bitmap. getHeaderThumb
 * instead stretches a fully decoded image to an exact size. The other helpers check image URLs by
 * extension and turn bitmaps into bytes or Base64.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.obteria.macyandlarry.activity.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PictureUtil {

	public static String TAG = "PictureUtil";
	/**
	 * JPEG quality on the 0 to 100 scale used by Bitmap.compress.
	 */
	private static int BIG_PIC_QUALITY = 30; //(0-100)


	/**
	 * Bounding size for the larger copy. Halving stops once both halved sides fit, so the decoded
	 * image can be up to about twice this size on each side.
	 */
	private static int BIG_PIC_WIDTH = 480;
	private static int BIG_PIC_HEIGHT = 800;
	private static int SMALL_PIC_QUALITY = 40;

	/**
	 * Computed once when PictureUtil is first loaded, so a screen size stored on BaseActivity
	 * later is not picked up. Each thumbnail bound is one sixth of the screen in that dimension.
	 */
	private static int SMALL_PIC_WIDTH = BaseActivity.screenWidth / 6;
	private static int SMALL_PIC_HEIGHT = BaseActivity.screenHeigh / 6;

	/**
	 * 采样原图-获取发送临时图片路径
	 *
	 * @param filePath
	 *            原图路径
	 * @return
	 */
	public static File getSampOriginalPic(String filePath) {

		// Returns the written file, named "small_" plus the source name. It returns null when
		// filePath is null or when decoding, compressing or writing fails. The inner catch clears
		// the result, so a file created before the failure is not returned.
		Bitmap bm = null;
		File originaDir = null;
		try {
			if (filePath != null) {
				try {
					File f = new File(filePath);
					LogUtil.d("原图大小:  " + FileUtil.getFileSize(filePath));
					bm = getSmallBitmap(filePath, BIG_PIC_WIDTH, BIG_PIC_HEIGHT);
					originaDir = getOriginaDir("small_" + f.getName());
					FileOutputStream fos = new FileOutputStream(originaDir);
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, BIG_PIC_QUALITY, fos);
					} finally {
						fos.close();
					}

					LogUtil.d("采样后大图大小:  " + FileUtil.getFileSize(originaDir.getAbsolutePath()) + "--大图宽度:" + bm.getWidth()
							+ "--大图高度:" + bm.getHeight());
				} catch (Exception e) {
					LogUtil.e(e);
					originaDir = null;
				}

			} else {
				Log.e(TAG, "filePath is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		} finally {
			// The bitmap is needed only for compressing and logging, so it is recycled on every
			// path to free its pixels at once.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		return originaDir;
	}

	/**
	 * 获取发送临时图片路径
	 *
	 * @param filePath
	 * @return
	 */
	public static File getThumbnail(String filePath) {

		// Same flow as getSampOriginalPic, but with the thumbnail bound, quality 40 and a
		// "thumbnail_" prefix. Any failure yields null.
		Bitmap bm = null;
		File thumbnailDir = null;

		try {
			if (filePath != null) {
				File f = new File(filePath);
				LogUtil.d("原图大小:  " + FileUtil.getFileSize(filePath));

				bm = getSmallBitmap(filePath, SMALL_PIC_WIDTH, SMALL_PIC_HEIGHT);
				thumbnailDir = getThumbnailDir("thumbnail_" + f.getName());

				FileOutputStream fos = new FileOutputStream(thumbnailDir);
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, SMALL_PIC_QUALITY, fos);
				} finally {
					fos.close();
				}

				LogUtil.d("采样后缩略图大小:  " + FileUtil.getFileSize(thumbnailDir.getAbsolutePath()) + "--缩略图宽度:"
						+ bm.getWidth() + "--缩略图高度:" + bm.getHeight());

			} else {
				Log.e(TAG, "filePath is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			thumbnailDir = null;
		} finally {
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		return thumbnailDir;
	}

		
	/**
	 * 
	 * @param filePath
	 *            例如：/storage/sdcard0/unxin/relation/0/owe.png
	 * @return
	 */
	public static File getHeaderThumb(String filePath) {
		// Writes to the same folder and "thumbnail_" name as getThumbnail, so for one source file
		// the two outputs overwrite each other. The catch leaves thumbnailDir as it was.
		Bitmap bm = null;
		File thumbnailDir = null;
		try {
			if (filePath != null) {
				File f = new File(filePath);
				LogUtil.d("原图大小:  " + FileUtil.getFileSize(filePath));
				bm = getHeaderBitmap(filePath, SMALL_PIC_WIDTH, SMALL_PIC_HEIGHT);
				thumbnailDir = getThumbnailDir("thumbnail_" + f.getName());

				FileOutputStream fos = new FileOutputStream(thumbnailDir);
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, SMALL_PIC_QUALITY, fos);
				} finally {
					fos.close();
				}

				LogUtil.d("采样后缩略图大小:  " + FileUtil.getFileSize(thumbnailDir.getAbsolutePath()));

			} else {
				Log.e(TAG, "filePath is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		return thumbnailDir;
	}

	/**
	 * 
	 * @param filePath
	 *            本地图片路径
	 * @param w
	 * @param h
	 * @return
	 */
	private static String bitmapToString(String filePath, int w, int h) {
		// Encodes a sampled JPEG at quality 40 as Base64. The DEFAULT flag inserts line breaks
		// into the encoded text.
		Bitmap bm = getSmallBitmap(filePath, w, h);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] byteArray = baos.toByteArray();
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}

	/**
	 * Doubles the sample size while either halved side still exceeds the request. For example,
	 * 3000 wide by 4000 high against 480 by 800 goes to 2 (1500×2000), then 4 (750×1000), and
	 * stops because 500 ≤ 800 and 375 ≤ 480, so it returns 4.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		int height = options.outHeight;
		int width = options.outWidth;
		LogUtil.d("原图片宽度: " + width + "--原图片高度: " + height);
		int inSampleSize = 1;
		while ((height / 2 > reqHeight) || (width / 2 > reqWidth)) {
			height /= 2;
			width /= 2;
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Returns null when the file cannot be opened or decoded. The callers then fail on the null
	 * bitmap inside their own try blocks.
	 */
	private static Bitmap getSmallBitmap(String filePath, int width, int height) {
		Bitmap bitmap = null;
		try {

			// 首次解析将inJustDecodeBounds设置为true，来获取图片大小尽量节约内存
			BitmapFactory.Options options = initOption();
			// The bounds pass only fills outWidth and outHeight and returns no bitmap. Its stream
			// is consumed, so a new stream is opened for the real decode.
			FileInputStream boundsIn = new FileInputStream(filePath);
			try {
				BitmapFactory.decodeStream(boundsIn, null, options);
			} finally {
				boundsIn.close();
			}
			int tWidth = width;
			int tHeight = height;
			// 使用第一次的options对第二次解码进行压缩，inSampleSize能够降低分配给位图的内存
			options.inSampleSize = calculateInSampleSize(options, tWidth, tHeight);
			LogUtil.d("采样率： " + options.inSampleSize);
			// 解码位图对象
			options.inJustDecodeBounds = false;
			FileInputStream in = new FileInputStream(filePath);
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	private static BitmapFactory.Options initOption() {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 首次解析将inJustDecodeBounds设置为true，来获取图片大小
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		return options;
	}

	/**
	 * Decodes the whole image at full size, then stretches it to exactly width by height without
	 * keeping the aspect ratio. For example, 1000×500 becomes 100×100.
	 */
	public static Bitmap getHeaderBitmap(String filePath, int width, int height) {
		Bitmap decodeFile = BitmapFactory.decodeFile(filePath);
		return Bitmap.createScaledBitmap(decodeFile, width, height, true);
	}

	private static void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// deletes the file specified by this abstract pathname
			// Returns is true if the file gets deleted, otherwise false
			file.delete();
		}
	}

	/**
	 * Broadcasts a media-scanner request for the file so it shows up in gallery apps.
	 */
	private static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(path);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	private static File getOriginaDir(String fileName) {
		return FileUtil.createFile("/unxin/images/origina/", fileName);
	}

	private static File getThumbnailDir(String fileName) {
		return FileUtil.createFile("/unxin/images/thumbnail/", fileName);
	}

	/**
	 * Lowercases first so uppercase extensions match. Returns true only when
	 * StringUtil.getMatchedString yields a string longer than three characters. A null URL or any
	 * exception gives false.
	 */
	public static boolean isValidPicUrl(String picurl) {
		boolean reb = false;
		try {
			if (picurl != null) {
				picurl = picurl.toLowerCase();
				String rgstr = "(.png|.jpg|.gif|.jpeg|.bmp)";
				String mstr = StringUtil.getMatchedString(picurl, rgstr);
				if (mstr != null && mstr.length() > 3) {
					reb = true;
				}
			}
		} catch (Exception e) {

		}
		return reb;
	}

	/**
	 * 图片转byte数组
	 * 
	 * @param bmp
	 *            需要转化的bitmap
	 * @param needRecycle
	 *            转化后是否回收
	 * @return 转化后输出的byte数组
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// PNG is lossless, so the quality value of 100 has no effect. Recycling comes after
		// compress, once the pixels are already in the stream.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Static Android helpers: storing the screen size in Constants, deriving a cache file name from a
 * URL, downloading and decoding images, shrinking bitmaps by an integer factor, building a faded
 * mirror image, and writing a bitmap to a file as PNG. The two downscaling paths use the same
 * factor rule. compress resizes an existing bitmap exactly, while getBitmap(path, w, h) passes the
 * factor to the decoder.
 */
package cn.com.mitano.times.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * 类描述：主要包含对Android系统做出的一些操作
 * 
 */
public class AndroidUtil {
	/**
	 * 屏幕显示信息的初始化
	 * 
	 * @param wm
	 */

	public static void screenParamInit(WindowManager wm) {
		Display display = wm.getDefaultDisplay();
		// Written into shared Constants fields for other code to read.
		Constants.SCREEN_WIDTH = display.getWidth();
		Constants.SCREEN_HEIGHT = display.getHeight();
	}

	public static String getPicName(String url) {
		String result = null;
		if (url != null) {
			// The last path segment plus FILENAME_END; e.g. "a/b/c.jpg" gives "c.jpg" followed by
			// the suffix. split drops trailing empty parts, so "a/b/" gives "b".
			String[] args = url.split("/");

			result = args[args.length - 1] + Constants.FILENAME_END;
		}
		return result;
	}

	/**
	 * 从url地址下载图片
	 * 
	 * @param urlpath
	 * @return
	 */
	public static Bitmap getBitmap(String urlpath) {
		Bitmap pic = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			URL url = new URL(urlpath);
			is = (InputStream) url.getContent();
			bis = new BufferedInputStream(is, 8192);

			baos = new ByteArrayOutputStream();

			byte[] b = new byte[1024];
			int len = 0;
			// The whole body is buffered before decoding. If the data cannot be decoded, or on any
			// I/O error, the result is null.
			while ((len = bis.read(b)) != -1) {
				baos.write(b, 0, len);
			}

			byte[] data = baos.toByteArray();
			pic = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (bis != null) {
					// Closing the buffered stream also closes the underlying connection stream.
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pic;
	}

	/**
	 * 图片压缩
	 * 
	 * @param inB
	 *            inB 是你要压缩的图片，w h是图片发压缩后的大小
	 * @return
	 */
	public static Bitmap compress(Bitmap inB, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap outbt = null;
		opts.inSampleSize = 1;
		try {
			if (inB != null) {
				int tw = inB.getWidth();
				int th = inB.getHeight();
				if (w > 0 && h > 0) {
					// The larger whole-number ratio wins. e.g. 800x600 into 200x200 gives 4
					// against 3, so 4 and a 200x150 result. A ratio under 1 gives 0, which is
					// reset to 1 below, so images are never enlarged.
					if (tw / w > th / h) {
						opts.inSampleSize = (tw / w);
					} else {
						opts.inSampleSize = (th / h);
					}
				}
				if (opts.inSampleSize == 0) {
					opts.inSampleSize = 1;
				}
				outbt = Bitmap.createScaledBitmap(inB, tw / opts.inSampleSize,
						th / opts.inSampleSize, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outbt;
	}

	/**
	 * 从url地址获取图片并且按要求的大小输出
	 * 
	 * @param path
	 *            图片的url地址 w宽 h高
	 * @return
	 */
	public static Bitmap getBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		Bitmap inB = null;
		try {
			URL url = new URL(path);
			InputStream in = url.openStream();
			// The first download is decoded at full size only to learn its dimensions. The stream
			// is then reopened and decoded again with the factor.
			inB = BitmapFactory.decodeStream(in);
			in.close();

			if (inB != null) {
				int tw = inB.getWidth();
				int th = inB.getHeight();
				if (w > 0 && h > 0) {
					if (tw / w > th / h) {
						opts.inSampleSize = (tw / w);
					} else {
						opts.inSampleSize = (th / h);
					}
				}
				if (opts.inSampleSize == 0) {
					opts.inSampleSize = 1;
				}
				in = url.openStream();
				// The decoder rounds inSampleSize down to a power of two, so a factor of 3 decodes
				// at half size.
				inB = BitmapFactory.decodeStream(in, null, opts);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If reopening throws, the full-size bitmap from the first decode is returned.
		return inB;
	}

	/**
	 * 回收位图对象
	 * 
	 * @param bmp
	 */
	public static void destroyBitmap(Bitmap bmp) {
		// The guard makes repeated or null calls harmless.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * 倒影
	 * 
	 * @param originalImage
	 * @return
	 */
	public static Bitmap createReflectionImageWithOrigin(Bitmap originalImage) {
		final int reflectionGap = 4;// 定义倒影和原图的间隔
		int width = originalImage.getWidth(); // 得到图片宽度
		int height = originalImage.getHeight(); // 得到图片高度
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// The lower half is flipped vertically; with an odd height, height/2 rounds down.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);// 不包括原图的一半部分（倒影部分）
		// e.g. a 200x300 image gives a 200x450 canvas: the original plus half its height for the
		// reflection.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + height / 2), Bitmap.Config.ARGB_8888);// 新建位图
		Canvas canvas = new Canvas(bitmapWithReflection);// 新建canvas
		canvas.drawBitmap(originalImage, 0, 0, null);// 画原图
		Paint defaultPaint = new Paint();
		// The default Paint fills the gap strip in opaque black.
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
		Paint paint = new Paint();
		// DST_IN keeps the drawn pixels but scales their alpha by the gradient, from 0x70 at the
		// original's bottom edge toward 0. The gradient ends reflectionGap past the bitmap bottom,
		// so the last row is not fully transparent.
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(), 0,
				bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff,
				0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);
		return bitmapWithReflection;
	}

	/**
	 * bitmap to file
	 * 
	 * @param bmp
	 * @param path
	 * @param fname
	 */
	public static void bitmapToFile(Bitmap bmp, String path, String fname) {
		OutputStream out = null;
		try {
			out = BuildFile.getOutputStream(path, fname);
			// PNG is lossless, so the quality value of 100 has no effect. The stream is closed in
			// finally even if compress throws.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
	}
}

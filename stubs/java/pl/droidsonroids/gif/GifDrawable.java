package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for the GIF library's drawable, whose native decoder can't load on the JVM: decodes the
 * bytes through BitmapFactory and shows the first frame.
 */
public class GifDrawable extends BitmapDrawable {
	public GifDrawable(byte[] bytes) throws IOException {
		super(decode(bytes));
	}

	private static Bitmap decode(byte[] bytes) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new IOException("not an image");
		}
		return bitmap;
	}
}

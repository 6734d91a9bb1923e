package sylario.despedida.amor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo asset off the main thread, keeps it in the ImageCache and shows it in the
 * ImageView if the view's tag still names that path.
 */
public class ImageLoadTask
		extends AsyncTask<Void, Void, BitmapDrawable>
{
	private final ImageView imageView;
	private final String path;
	private final Context context;

	public ImageLoadTask(ImageView imageView, String path)
	{
		this.imageView = imageView;
		this.path = path;
		context = imageView.getContext().getApplicationContext();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params)
	{
		try (InputStream in = context.getAssets().open(path))
		{
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
			ImageCache.getInstance(context).put(path, drawable);
			return drawable;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable)
	{
		if ((drawable != null) && path.equals(imageView.getTag()))
		{
			imageView.setImageDrawable(drawable);
			imageView.setTag(null);
		}
	}
}

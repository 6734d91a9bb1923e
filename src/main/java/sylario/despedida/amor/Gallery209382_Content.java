/*
 * Detail screen that reads the tapped position from its starting intent and maps it through the
 * photo file array to an asset path. It shows that photo straight from the shared image cache, or
 * on a miss leaves the view to an asynchronous load task that fills it later.
 */
package sylario.despedida.amor;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Photo detail activity that shows the photo tapped in the gallery.
 */
public class Gallery209382_Content
        extends AndromoActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery209382_activity_title);

		// The gallery passes the tapped position under this key.
		int position = getIntent().getIntExtra("index_position", 0);
		// A missing extra gives position 0, and a position past the end of the array throws.
		String photoPath = "Gallery209382/gallery_1005972_670231_209382/" + getResources().getStringArray(R.array.Gallery209382_photo_files)[position];

		ImageView photo = findViewById(R.id.photo);
		// The tag records which path the view is waiting for, and ImageLoadTask sets its result
		// only while the tag still equals that path.
		photo.setTag(photoPath);

		BitmapDrawable drawable = ImageCache.getInstance(this).getBitmap(photoPath, new ImageLoadTask(photo, photoPath));

		if (drawable != null)
		{
			photo.setImageDrawable(drawable);
			photo.setTag(null);
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_content_main);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery209382_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Detail";
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_001_classes);
	}
}

package sylario.despedida.amor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base activity of the app's screens: an AppCompat activity whose layout holds its own toolbar.
 */
public abstract class AndromoActivity
		extends AppCompatActivity
{
	/** Each screen sets its own layout here; the layout holds the toolbar. */
	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean isDetailActivity();

	/** The class names of the activities this one returns to with the toolbar's up arrow. */
	public abstract String[] getParentClassNamesArray();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled())
		{
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(int titleId)
	{
		setTitle(titleId);
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	protected boolean isParentReachable()
	{
		return new NavigationHelper().isParentReachable(this, "material");
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/** Hook for screens that load their ads after the content. */
	public void onDelayedAdLoad()
	{
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Up returns to the parent, clearing the screens above it.
			try
			{
				Class parent = Class.forName(getParentClassNamesArray()[0]);
				startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			catch (ClassNotFoundException e)
			{
				// No parent to start: just leave this screen.
			}

			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static class NavigationHelper
	{
		/** True when one of the activity's parent classes exists. */
		public boolean isParentReachable(AndromoActivity activity, String style)
		{
			for (String className : activity.getParentClassNamesArray())
			{
				try
				{
					Class.forName(className);
					return true;
				}
				catch (ClassNotFoundException e)
				{
					// Try the next one.
				}
			}

			return false;
		}
	}
}

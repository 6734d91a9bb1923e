package sylario.despedida.amor;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: it serves no ad and leaves the ad area
 * empty.
 */
public final class ContentAdHelper
{
	public static void loadAd(Activity activity, LinearLayout adLayout)
	{
	}
}

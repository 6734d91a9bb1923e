package sylario.despedida.amor;

import android.content.Context;
import android.content.Intent;

/**
 * How the wallpaper is set where the usual way is not available.
 */
public final class WallpaperCompat
{
	/** Old devices stream the photo straight to WallpaperManager instead of offering a chooser. */
	public static boolean prefersChooser()
	{
		return false;
	}

	/** No fallback handler: the direct WallpaperManager stream is the last resort. */
	public static boolean hasFallbackHandler()
	{
		return false;
	}

	/** Opens the system's own wallpaper picker. */
	public static void handleFallback(Context context)
	{
		context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

package sylario.despedida.amor;

/**
 * Whether the app offers "set as wallpaper". Nothing in this app switches it off.
 */
public final class WallpaperSupport
{
	public static boolean isDisabled()
	{
		return false;
	}
}

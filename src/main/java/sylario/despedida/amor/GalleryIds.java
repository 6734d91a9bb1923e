package sylario.despedida.amor;

import android.content.Context;

/**
 * Gallery ids: a gallery's id is the number in its activity's class name.
 */
public final class GalleryIds
{
	public static int resolve(Context context)
	{
		String digits = context.getClass().getSimpleName().replaceAll("\\D", "");
		return digits.isEmpty() ? -1 : Integer.parseInt(digits);
	}
}

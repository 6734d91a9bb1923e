/*
 * Robolectric tests that drive the app from its launcher activity through the photo grid, the
 * detail screen and up navigation, and the long-press menu. They also cover sharing through a
 * content Uri and the wallpaper flow, with and without the storage permission. Helpers build asset
 * paths from the photo file array, compare shown bitmaps with decoded assets, and pick menu items
 * by group id. The nested provider and the shadow registered for the class record what the app
 * writes to the media store and the wallpaper service.
 */
package sylario.despedida.amor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryTest.WallpaperServiceStandIn.class)
public class GalleryTest
{
	/**
	 * This folder must match the prefix the detail screen builds its photo paths from.
	 */
	static final String DIR = "Gallery209382/gallery_1005972_670231_209382/";

	/** Starts the manifest's launcher activity, as the host starts the app. */
	static Gallery209382 launch() throws Exception
	{
		// Resolves the launcher through the package manager, so the test follows the manifest; the
		// cast below fails if the launcher is not the gallery.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("sylario.despedida.amor");
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through creation to resumed and visible, so its grid has
		// laid-out children.
		return (Gallery209382) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Runs the main looper until done, as the photo load tasks post from their own threads. */
	static void idleUntil(BooleanSupplier done) throws Exception
	{
		// Polls at most 500 times with 10 ms sleeps, about five seconds, and returns without
		// failing on timeout; callers assert afterwards.
		for (int i = 0; (i < 500) && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			// Idling the main looper runs results posted to it, such as each load task's
			// onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String photoPath(int position)
	{
		// Uses the same path rule as the detail screen: the folder plus the file name at that
		// position.
		return DIR + RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Gallery209382_photo_files)[position];
	}

	static byte[] assetBytes(int position) throws IOException
	{
		// These are the raw asset bytes, compared with what reaches other apps, the pictures
		// folder or the wallpaper.
		return RuntimeEnvironment.getApplication().getAssets().open(photoPath(position)).readAllBytes();
	}

	static boolean shows(ImageView view, int position)
	{
		Bitmap photo;
		try
		{
			photo = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(photoPath(position)));
		}
		catch (IOException e)
		{
			// An unreadable asset fails the test instead of reading as "not shown".
			throw new AssertionError(e);
		}
		// Compares pixels with Bitmap.sameAs rather than identity, since the view holds a
		// separately decoded bitmap; a drawable that is not a bitmap counts as not shown.
		return (view.getDrawable() instanceof BitmapDrawable) && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(photo);
	}

	/** Long-presses the photo at position and returns its context menu dialog. */
	static AlertDialog longPress(Gallery209382 gallery, int position)
	{
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		// getChildAt indexes laid-out children, so positions only match photos while all of them
		// are on screen.
		recycler.getChildAt(position).performLongClick();
		// The long press is expected to show a framework AlertDialog, and the cast fails
		// otherwise.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the context menu item of the given group for the photo at position. */
	static void choose(Gallery209382 gallery, int position, int groupId)
	{
		ListView items = longPress(gallery, position).getListView();

		// Clicks every item whose group matches, not only the first; in the menu asserted below,
		// each group holds one item.
		for (int i = 0; i < items.getCount(); i++)
		{
			if (((MenuItem) items.getItemAtPosition(i)).getGroupId() == groupId)
			{
				items.performItemClick(null, i, i);
			}
		}
	}

	/** Picks the wallpaper item for the first photo and returns the rationale dialog it shows. */
	static android.support.v7.app.AlertDialog rationale(Gallery209382 gallery)
	{
		// Group 1 is the wallpaper item, as the menu test asserts.
		choose(gallery, 0, 1);
		// Unlike the context menu, the rationale is a support-library AlertDialog.
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static File picture(String name)
	{
		// Copies land in this public pictures subfolder: the first as wallpaper.jpg, the next as
		// wallpaper1.jpg.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Despedida de Amor/" + name);
	}

	/** Checks the "Set as" chooser that setting the photo's wallpaper starts. */
	static void assertSetAsChooser(Intent chooser)
	{
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		assertEquals("content", attach.getData().getScheme());
	}

	@Test
	public void opensGalleryWithOneDecodedThumbnailPerPhoto() throws Exception
	{
		Gallery209382 gallery = launch();
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		// Waits until the thumbnail at position 2 is decoded and shown.
		idleUntil(() -> shows((ImageView) recycler.getChildAt(2).findViewById(R.id.thumbnail), 2));

		assertEquals("Despedida de Amor", gallery.getSupportActionBar().getTitle());
		assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
		// The loop below relies on exactly three laid-out cells.
		assertEquals(3, recycler.getChildCount());

		for (int i = 0; i < 3; i++)
		{
			assertTrue(shows((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail), i));
		}
	}

	@Test
	public void tappingAPhotoOpensItsDetailAndUpReturns() throws Exception
	{
		Gallery209382 gallery = launch();
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		recycler.getChildAt(1).performClick();

		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery209382_Content.class.getName(), started.getComponent().getClassName());
		// A default of -1 makes a missing extra fail here rather than read as position 0.
		assertEquals(1, started.getIntExtra("index_position", -1));

		// Replays the recorded intent into a new detail activity, since Robolectric records starts
		// without launching them.
		Gallery209382_Content content = Robolectric.buildActivity(Gallery209382_Content.class, started).setup().get();
		ImageView photo = content.findViewById(R.id.photo);
		idleUntil(() -> shows(photo, 1));
		assertTrue(shows(photo, 1));
		// The up arrow shows because a class named in activity_001_classes loads.
		assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		shadowOf(content).clickMenuItem(android.R.id.home);
		assertTrue(content.isFinishing());
		// Up starts the first parent class with clear-top and then finishes the screen, so the
		// recorded start must be the gallery.
		assertEquals(Gallery209382.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressOffersWallpaperAndShareForThatPhoto() throws Exception
	{
		AlertDialog menu = longPress(launch(), 2);

		assertEquals("Photo", shadowOf(menu).getTitle());
		ListView items = menu.getListView();
		assertEquals(2, items.getCount());
		MenuItem wallpaper = (MenuItem) items.getItemAtPosition(0);
		MenuItem share = (MenuItem) items.getItemAtPosition(1);
		assertEquals("Set as wallpaper", wallpaper.getTitle());
		assertEquals(1, wallpaper.getGroupId());
		assertEquals(2, wallpaper.getItemId());
		assertEquals("Share", share.getTitle());
		assertEquals(3, share.getGroupId());
		// Both items share item id 2 and differ only by group, which is why choose selects by
		// group id.
		assertEquals(2, share.getItemId());
	}

	@Test
	public void sharingAPhotoStreamsItsBytesThroughTheProvider() throws Exception
	{
		Gallery209382 gallery = launch();
		choose(gallery, 1, 3);

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());

		// Opens the stream through the content resolver, so whatever provider serves the Uri must
		// return the asset's exact bytes.
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = gallery.getContentResolver().openInputStream(stream))
		{
			assertArrayEquals(assetBytes(1), in.readAllBytes());
		}
	}

	@Test
	public void wallpaperWithPermissionCopiesThePhotoAndOffersSetAs() throws Exception
	{
		// Registers MediaStoreStandIn under the media authority, so the app's media store calls
		// reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// With the permission granted up front, choosing the item copies the photo at once with no
		// prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery209382 gallery = launch();

		choose(gallery, 1, 1);
		assertArrayEquals(assetBytes(1), Files.readAllBytes(picture("wallpaper.jpg").toPath()));
		assertSetAsChooser(shadowOf(gallery).getNextStartedActivity());

		choose(gallery, 2, 1);
		// The second copy gets the next name, wallpaper1.jpg, and leaves the first in place.
		assertArrayEquals(assetBytes(2), Files.readAllBytes(picture("wallpaper1.jpg").toPath()));
		assertSetAsChooser(shadowOf(gallery).getNextStartedActivity());
	}

	@Test
	public void wallpaperAsksForPermissionThenSetsOnGrant() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		Gallery209382 gallery = launch();
		ShadowActivity shadow = shadowOf(gallery);

		// With a rationale to show, the dialog first: Deny does nothing, Allow requests.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		rationale(gallery).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets any click handling posted to the main looper run before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadow.getLastRequestedPermission());
		rationale(gallery).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		// The result callback below is called with this same request code, 2.
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

		// Without one, the request itself.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		choose(gallery, 0, 1);
		assertNotSame(request, shadow.getLastRequestedPermission());
		assertEquals(2, shadow.getLastRequestedPermission().requestCode);
		// Until permission is granted nothing is copied.
		assertFalse(picture("wallpaper.jpg").exists());
		// Clears the recorded starts so the check after the grant sees only the chooser that the
		// result starts.
		shadow.clearNextStartedActivities();

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Delivers the result by hand; on grant, the app carries out the pending wallpaper action
		// for position 0, the photo last chosen.
		gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertArrayEquals(assetBytes(0), Files.readAllBytes(picture("wallpaper.jpg").toPath()));
		assertSetAsChooser(shadow.getNextStartedActivity());
	}

	@Test
	public void wallpaperWithoutAChooserStreamsThePhotoToWallpaperManager() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With activity checks on, no activity resolves the Set as chooser, and the test expects
		// the photo streamed to WallpaperManager instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Gallery209382 gallery = launch();

		choose(gallery, 2, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The bytes must reach WallpaperServiceStandIn.setStream unchanged.
		assertArrayEquals(assetBytes(2), WallpaperServiceStandIn.wallpaper);
		assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Stands in, in the tests only, for the device's media store: Robolectric's indexes no file the
	 * app writes and refuses rows that carry _data. This one finds no row and takes each insert.
	 */
	public static class MediaStoreStandIn
			extends ContentProvider
	{
		/**
		 * Counts inserts so each gets a new id (1, then 2, and so on) appended to the insert Uri.
		 */
		private int rows;

		@Override public boolean onCreate() { return true; }
		/**
		 * An empty cursor with the requested columns, so every lookup finds no existing row.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return new MatrixCursor(projection); }
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++rows); }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Stands in, in the tests only, for the device's wallpaper service: Robolectric's own
	 * WallpaperManager shadow fails on sdk 35. It keeps the bytes set and, as a device does,
	 * broadcasts the change.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperServiceStandIn
	{
		/**
		 * Static, so the test reads the bytes without holding the WallpaperManager instance.
		 */
		static byte[] wallpaper;

		@Implementation
		protected void setStream(InputStream data) throws IOException
		{
			wallpaper = data.readAllBytes();
			// Stores the bytes before broadcasting, so a receiver of the change already sees them.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		}
	}
}

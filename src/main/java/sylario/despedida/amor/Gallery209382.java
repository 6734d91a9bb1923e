/*
 * Shows a grid of photo thumbnails read from an asset folder, and lets the user open a photo,
 * share it, or set it as wallpaper from a long-press context menu. onCreate sizes the thumbnails
 * from the display and attaches PhotoAdapter, whose view holders report taps through
 * IndexItemListener.openContentAt and build the context menu with the adapter position as the item
 * id. onContextItemSelected routes by menu group: the wallpaper group first checks the
 * storage-write permission and may resume later in onRequestPermissionsResult through
 * selectedItemId, while the share group sends a content Uri. setAsWallpaper either streams the
 * asset straight into WallpaperManager or copies it into a public Pictures folder, resolves a
 * media-store Uri and offers a "set as" chooser. wallpaperPending is shared with
 * WallpaperReceiver, so the success toast appears only after this activity asked for a wallpaper
 * change.
 */
package sylario.despedida.amor;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo index activity that shows the gallery thumbnails in a grid.
 */
public class Gallery209382
        extends AndromoActivity
		implements IndexItemListener
{
	/**
	 * Request code for the storage-write permission; it is also copied into permissionRequestCode
	 * and matched in onRequestPermissionsResult.
	 */
	private static final int PERM_REQ = 2;
	/**
	 * Being static, it is read directly by the static nested PhotoViewHolder to decide whether to
	 * offer the share entry, and by onContextItemSelected before sharing.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Computed once, when the class loads, from WallpaperSupport; it gates the wallpaper menu
	 * entry and every wallpaper path in setAsWallpaper.
	 */
	private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	/**
	 * One helper shared by all instances; here it is used only by isParentReachable.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * -1 means not yet resolved; onCreate asks GalleryIds for the real value only while it is
     * still -1.
     */
    int galleryId = -1;
    private int lastIndex = -1;
	/**
	 * Adapter position remembered when the wallpaper action starts, so onRequestPermissionsResult
	 * can set the same photo once the permission is granted.
	 */
	private int selectedItemId;

	/**
	 * Read by the rationale dialog's click listener as the request code; onContextItemSelected
	 * sets it to PERM_REQ just before the dialog is shown.
	 */
	int permissionRequestCode;

	// Wallpaper setting callback
	private boolean wallpaperPending = false;
	/**
	 * A single receiver for the activity's lifetime, registered in onCreate and unregistered in
	 * onDestroy; being final guarantees both calls use the same object.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	PhotoAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Thumbnail edge in pixels; 0 until onCreate derives it from the display.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
    /**
     * Selects the layout manager in onCreate; only the grid style also gets the spacing
     * decoration.
     */
    private int layoutStyle = 1;    // 0= column, 1=grid.

	/* Save an image asset file to the app's folder in the public Pictures directory */
	private Uri saveImageToPictures(int position, boolean isWallpaper)
	{
		// The asset path comes from the photo-files array; when getPhotoPath returns its empty
		// result the method returns null without touching storage.
		String assetSrcPath = getPhotoPath(position);

		if (assetSrcPath != "")
		{
			Uri pathUri = Uri.parse( assetSrcPath );

			if (pathUri != null)
			{

				String filename = "";
				String fileExt = "";

				// get the filename from the URI.
				String srcFilename = pathUri.getLastPathSegment();

				// The extension keeps its dot: for "beach.png" startExt is 5 and fileExt becomes
				// ".png".
				int startExt = srcFilename.lastIndexOf(".");
				fileExt = srcFilename.substring(startExt, srcFilename.length());

				// For a wallpaper the base name is fixed, so "beach.png" is saved as
				// "wallpaper.png" (or a numbered variant chosen by uniqueFileUrl).
				if (isWallpaper)
				{
					if ((srcFilename == null) || "".equals(srcFilename))
					{
						filename = "wallpaper";
						fileExt = ".jpg";
					}
					else
					{
						startExt = srcFilename.lastIndexOf(".");
						fileExt = srcFilename.substring(startExt, srcFilename.length());
						filename = "wallpaper";
					}
				}
				else
				{
					if ((srcFilename == null) || "".equals(srcFilename))
					{
						filename = "image";
						fileExt = ".jpg";
					}
					else
					{
						filename = srcFilename;
					}
				}

                // Get a reference to the root of public Pictures folder.
                File appDir;

                // The public Pictures directory call exists from API 8; older devices get the same
                // folder built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Despedida de Amor");
                } else {
                    appDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Despedida de Amor");
                }

                // Make sure path exists for writing.
                if (!appDir.exists())
                {
                    // mkdirs also creates any missing parent folders, so the copy below has
                    // somewhere to write.
                    appDir.mkdirs();
                }

                String targetFileUri = appDir.getAbsolutePath();

				if (targetFileUri != null)
				{
					targetFileUri = uniqueFileUrl( targetFileUri, filename, fileExt );
				}

				// Create a file reference to the same filename as the asset
				File targetFile = null;

				Uri targetFileUriObject = null;

				if (targetFileUri != null)
				{
					targetFileUriObject = Uri.parse(targetFileUri);

					if (targetFileUriObject != null)
					{
						targetFile = new File(targetFileUriObject.getPath());
					}
				}

				if (targetFile != null)
				{
					try
					{
						// Copy the asset from assets folder to local file.
						AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetSrcPath);
						copyAssetToFile(assetDescriptor, targetFile);
						// Asks the media scanner to index the new file, so it can show up in the
						// media store that setAsWallpaper queries next.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUriObject));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// Drop any partial copy and tell the user.
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}

					// The target Uri is returned even when the copy failed. Callers check that
					// the file exists before relying on it.
					return targetFileUriObject;
				}
			}
		}

		return null;
	}

	// Make sure we do not overwrite any files.
	private static String uniqueFileUrl(String basePath, String filePart, String extension)
	{
		// Starts with the plain name and appends 1, 2, 3 and so on until no file of that name
		// exists; with photo.jpg and photo1.jpg present the loop stops at photo2.jpg.
		String filename = filePart + extension;
		File testFile = new File(basePath, filename);
		int count = 0;

		while (testFile.exists())
		{
			count++;
			filename = filePart + count + extension;
			testFile = new File(basePath, filename);
		}

		// Returns a URL string rather than a path; saveImageToPictures parses it back into a Uri
		// and a File.
		return "file://" + basePath + File.separator + filename;
	}

	// Copy an asset to a local file.
	private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File targetFile)throws IOException
	{
		// Both streams start as null so the finally block closes only the ones that were actually
		// opened; errors are rethrown so the caller can delete a partial file.
		InputStream in = null;
		OutputStream out = null;

		try
		{
			// Copy the data through a buffer until the end of the input.
			byte[] buffer = new byte[8192];
			int read;

			in = new BufferedInputStream(assetDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			while(true)
			{
				read = in.read(buffer);

				// read returns -1 at the end of the asset; any other count, up to 8192, is written
				// exactly as read.
				if (read == -1) { break; }

				out.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}

				// Closing the buffered output also flushes its last bytes into the target file.
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	private String getPhotoPath(int photoIndex)
	{
		String photoPath = "";
		// The index is an adapter position, and the adapter reads a separate photo_index_files
		// array, so entries at the same position in both arrays must describe the same photo.
		String photoFiles[] = getResources().getStringArray(R.array.Gallery209382_photo_files);

		if (photoFiles[photoIndex] != "")
		{
			/* The path includes the gallery's asset folder */
			photoPath = "Gallery209382/gallery_1005972_670231_209382/" + photoFiles[photoIndex];
		}

		return photoPath;
	}

	/**
	 * Picks one of two strategies: before API 9, unless WallpaperCompat prefers a chooser, the
	 * asset is streamed into WallpaperManager; otherwise a copy is saved to Pictures and offered
	 * to other apps through a chooser, with a direct stream only as a fallback.
	 */
	private void setAsWallpaper(int itemIndex)
    {
        if (wallpaperEnabled)
        {
            // Use the old method to set the wallpaper for older devices.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperCompat.prefersChooser())
            {
                if (wallpaperEnabled)
                {
                    String imagePath = getPhotoPath(itemIndex);

                    if (imagePath != "")
                    {
                        try
                        {
                            // Callback for when the wallpaper successfully completes setting.
                            wallpaperPending = true;

                            // open up a stream from the selected item's path.
                            InputStream imageStream = getResources().getAssets().open(imagePath);
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            try
                            {
                                // setStream applies the image as the wallpaper; the finally block
                                // closes the asset stream whether or not it succeeds, and an
                                // IOException clears wallpaperPending so a later unrelated change
                                // shows no toast.
                                wallpaperManager.setStream(imageStream);
                            }
                            finally
                            {
                                imageStream.close();
                            }
                            getActivityTitleForAnalytics();
                        }
                        catch (IOException e)
                        {
                            // Cancel waiting to set the wallpaper.
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else
            {
                // Use the new method to set the wallpaper for the more recent devices.
                if (wallpaperEnabled)
                {
                    String assetSrcPath = getPhotoPath(itemIndex);

                    if (assetSrcPath != "")
                    {
                        // wallpaperEnabled is true on this path, so the copy is named "wallpaper"
                        // plus the source extension.
                        Uri fileUri = saveImageToPictures(itemIndex, wallpaperEnabled);
                        File targetFile = new File(fileUri.getPath());
                        String filePath = targetFile.getAbsolutePath();

                        // Look up the saved file in the media store.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        // The query matches the row whose DATA column equals the saved file's
                        // absolute path; a found _ID of 42 gives EXTERNAL_CONTENT_URI followed by
                        // "/42".
                        Uri contentPath = null;

                        if ((cursor != null) && cursor.moveToFirst())
                        {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentPath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else
                            if (targetFile.exists())
                            {
                                // When the scanner has not indexed the file yet, a row pointing at
                                // it is inserted directly, but only if the copy actually produced
                                // the file.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                contentPath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }

                        if (cursor != null)
                        {
                            cursor.close();
                        }

                        if (contentPath != null)
                        {
                            // ATTACH_DATA with an image type is the "set as" action; the grant
                            // flags let the chosen app open the content Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentPath, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK on the chooser lets it start as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try
                            {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException ex)
                            {
                                // Reached when no activity can take the chooser; WallpaperCompat
                                // gets the first chance, then the asset is streamed into
                                // WallpaperManager as in the old path.
                                if (WallpaperCompat.hasFallbackHandler())
                                {
                                    WallpaperCompat.handleFallback(this);
                                }
                                else
                                {
                                    try
                                    {
                                        // Use the old method to set the wallpaper.
                                        String imagePath = getPhotoPath(itemIndex);

                                        if (imagePath != "")
                                        {
                                            try
                                            {
                                                // Callback for when the wallpaper successfully completes setting.
                                                wallpaperPending = true;

                                                // open up a stream from the selected item's path.
                                                InputStream imageStream = getResources().getAssets().open(imagePath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try
                                                {
                                                    wallpaperManager.setStream(imageStream);
                                                }
                                                finally
                                                {
                                                    imageStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException e)
                                            {
                                                // Cancel waiting to set the wallpaper.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe)
                                    {
                                        // Ignore failures of the fallback.
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
	}

	// Callback for when the wallpaper has finished setting.
	private final class WallpaperReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// ACTION_WALLPAPER_CHANGED is broadcast for any wallpaper change, so the toast is
			// shown only while this activity has a request pending, and the flag is cleared so it
			// shows once.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup the callback for when the wallpaper has been set.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered first so a wallpaper change started from this screen is always heard;
        // onDestroy removes it.
        this.registerReceiver(wallpaperReceiver, intentFilter);

		// Set this here because it is not known until runtime
		if (galleryId == -1)
		{
			galleryId = GalleryIds.resolve(this);
		}

        setToolbarTitle(R.string.Gallery209382_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null)
		{
			final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Thumbnails start at a third of the shorter side. For a 1000x1600 display this gives
			// min(333, 533) = 333 and 1000 / 333 = 3 columns.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;

			// Integer division rounds down, so 1000 / 333.0 = 3.003 exceeds 3 and the count rises
			// to 4; an exact fit such as 1080 / 360 keeps 3.
			if (columnCount < ((double)display.getWidth() / thumbnailSize))
			{
				columnCount++;
			}

			// Shrinks the thumbnails to fill the width with the final column count: 1000 / 4 = 250
			// pixels.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutStyle)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// The activity itself is the IndexItemListener, so taps on a thumbnail come back to
			// openContentAt.
			photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutStyle == 1)
            {
                // Spacing is added only for the grid style; the list style uses none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
		}

        // The content ad is loaded here and again in onDelayedAdLoad.
        ContentAdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void setContentView()
	{
		// onCreate looks up R.id.recycler and R.id.contentAdLayout in this layout; without the
		// recycler the whole grid setup is skipped.
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case PERM_REQ:

				// If the request is cancelled, the result arrays are empty.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					// selectedItemId was stored by onContextItemSelected before the permission was
					// requested; if the user denies, nothing happens.
					setAsWallpaper(selectedItemId);
				}

				break;

			default:

				// Any other request code is left to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery209382_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

	@Override
	protected boolean isParentReachable()
	{
		return navigationHelper.isParentReachable(this, "material");
	}

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
	protected void onResume()
	{
		super.onResume();
    }

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

    // This handles the back button on the phones
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
    }

	@Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Load the content ad into its layout.
        ContentAdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	// Context menu code.
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the adapter position set in onCreateContextMenu; the group id picks the
		// action, 1 for wallpaper and 3 for share.
		int itemId = item.getItemId();
        int groupId = item.getGroupId();

        // NO_POSITION means the menu came from a view no longer bound to a position.
        if (itemId != RecyclerView.NO_POSITION)
        {
            switch (groupId)
            {
                case 1:
                    // Set Wallpaper selected.
                    if (wallpaperEnabled)
					{
						permissionRequestCode = PERM_REQ;
						selectedItemId = itemId;

						// Write access is checked because the newer wallpaper path saves a copy
						// into public Pictures; once granted, the wallpaper is set in
						// onRequestPermissionsResult.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// When the system asks for a rationale, a dialog explains the request
							// first; its positive button requests the permission, its negative
							// button just closes.
							if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								// Need to ask for permission to write the wallpaper to disk.
								// If permission denied, set as wallpaper is not supported.

								String message = getString( R.string.file_save_permission_request );

								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch(which)
										{
											case AlertDialog.BUTTON_POSITIVE:
												// Request the permission
												ActivityCompat.requestPermissions( Gallery209382.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode );
												break;

											case AlertDialog.BUTTON_NEGATIVE:
												return;
										}
									}
								};

								new AlertDialog.Builder(this).setMessage( message ).setPositiveButton( R.string.allow, listener).setNegativeButton( R.string.deny, listener).create().show();
							}
							else
							{
								// Request the permission.  This will do nothing if previously Permanently Denied.
								ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERM_REQ);
							}

							// The selection counts as handled even though the wallpaper, if any,
							// is set later from the permission callback.
							return true;
						}
						else
						{
							setAsWallpaper(itemId);
						}
                    }

                    break;

                case 2:
                    // Save selection.
                    break;

                case 3:
                    // Share selection.
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;

                        if (shareEnabled)
                        {
                            // The share always declares image/jpeg, whatever the asset's
                            // extension.
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            String photoPath = getPhotoPath(itemId);

                            if (photoPath != "")
                            {
                                // The stream Uri is the asset path appended to the app's provider
                                // authority, so receiving apps read the image through that
                                // provider.
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://sylario.despedida.amor.provider.FileAssetProvider/" + photoPath));
                                shareIntent = Intent.createChooser(share, getString(R.string.share_using));
                            }
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                            return true;
                        }
                    }

                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            // Groups handled above report the selection as consumed even when sharing found no
            // path.
            return true;
        }

		// Items with no valid position go to the superclass.
		return super.onContextItemSelected(item);
	}

	// Opens the detail view for the photo at the given position.
	@Override
	public final void openContentAt(int position)
	{
		try
		{
			// The detail activity is looked up by name at run time; if that class is not present,
			// a tap does nothing.
			Class content = Class.forName( "sylario.despedida.amor" + ".Gallery209382_Content");

			Intent i = new Intent(this, content);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen receives the tapped adapter position under "index_position";
			// CLEAR_TOP reuses an existing copy of it in the task.
			i.putExtra("index_position", position);

			ActivityLauncher.start( this, i );
		}
		catch (ClassNotFoundException e)
		{
			// No content activity to open.
		}
	}

	/**
	 * Return the parent class names of this activity.
	 * @return String
	 */
	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity class names are read from an array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	/**
	 * Binds one thumbnail per entry of the index file array, fetching bitmaps through the shared
	 * ImageCache and handing clicks and context menus to PhotoViewHolder.
	 */
	public static final class PhotoAdapter
			extends RecyclerView.Adapter
	{
		String[] photoFiles;

		private final LayoutInflater inflater;

		private ImageCache imageCache = null;

		int photoArrayResId = R.array.Gallery209382_photo_index_files;

		Resources resources;
		private int thumbnailSize;
		private IndexItemListener clickListener;

		public PhotoAdapter(Context context, int imageSize, IndexItemListener clickListener)
		{
			inflater = LayoutInflater.from(context);

			// Keep a reference to the shared image cache.
			imageCache = ImageCache.getInstance(context);

			// Load the file names.
			resources = context.getResources();
			// Loaded once; the item count never changes afterwards, which matches the fixed-size
			// setting on the RecyclerView.
			photoFiles = resources.getStringArray(photoArrayResId);

			thumbnailSize = imageSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
		{
			final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

			if ((photoHolder != null) && (photoHolder.thumbnail != null))
			{
				// Uses the same asset folder prefix as getPhotoPath, but reads the adapter's own
				// index file array.
				String photoPath = "Gallery209382/gallery_1005972_670231_209382/" + photoFiles[position];

				// Set the bitmap to be fetched locally by the image loader.
				ImageLoadTask imageFetcher = new ImageLoadTask(photoHolder.thumbnail, photoPath);
				// The view is tagged with its path before the lookup; on a cache hit the drawable
				// is applied at once and the tag cleared, while on a miss the tag stays and
				// imageFetcher has been handed to the cache.
				photoHolder.thumbnail.setTag(photoPath);

				BitmapDrawable drawable = imageCache.getBitmap(photoPath, imageFetcher);

				if (drawable != null)
				{
					photoHolder.thumbnail.setImageDrawable(drawable);
					photoHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			// Each holder gets the thumbnail size from onCreate and the activity as its listener.
			return new PhotoViewHolder(v, thumbnailSize, clickListener);
		}

		public static final class PhotoViewHolder
				extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			private IndexItemListener listener;
			ImageView thumbnail = null;

			public PhotoViewHolder(View v, int size, IndexItemListener listener)
			{
				super(v);
				this.listener = listener;
				v.setOnClickListener(this);

				// A context menu is attached only when at least one of its two actions is enabled.
				if (wallpaperEnabled || shareEnabled)
				{
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = v.findViewById(R.id.thumbnail);

				if (thumbnail != null)
				{
					// Forces each thumbnail into a square of the edge computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
			}

			@Override
			public final void onClick(View view)
			{
				if (listener != null)
				{
					// The position is read at click time, so it reflects the item's current place
					// in the adapter.
					int position = getAdapterPosition();
					listener.openContentAt(position);
				}
			}

			// Context Menu selection.
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// The adapter position becomes the menu item id, and groups 1 and 3 match the
				// cases in onContextItemSelected.
				int itemId = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled)
				{
					menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled)
				{
					menu.add(3, itemId, 0, R.string.photo_context_menu_share);
				}
			}
		}


	}
}

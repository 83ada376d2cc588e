package cn.brivevan.outside.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media store as the app meets it, which Robolectric lacks: a camera Intent's file Uri
 * is scanned when the Intent starts (targetSdk 17) and given back; images are listed (the image
 * chooser), read by row id (the album) and added (MediaStore.Images.Media.insertImage writes through
 * the row's Uri).
 */
public class MediaStoreStub extends ContentProvider {

	/**
	 * A row id is the index in this list, so add order fixes the ids. Nothing is ever removed
	 * (delete changes nothing), so ids stay stable.
	 */
	final List<File> images = new ArrayList<File>();

	/** Puts an empty media store in place. */
	static MediaStoreStub install() {
		// Registered under the media authority so that resolver calls on media Uris reach this
		// stub.
		return Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
	}

	Uri add(File image) {
		images.add(image);
		// For example, the first image added becomes row 0 of the external images collection.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size() - 1);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		String row = uri.getLastPathSegment();
		for (int i = 0; i < images.size(); i++) {
			// A non-numeric last segment, such as the collection Uri, lists every image. A numeric
			// one selects only that index; an out-of-range id gives an empty cursor. Selection and
			// order are ignored.
			if (!row.matches("\\d+") || Integer.parseInt(row) == i) {
				c.addRow(new Object[] { images.get(i).getPath() });
			}
		}
		return c;
	}

	/** A new row, its file written through the resolver's output stream for it. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The size is read before add, so the name matches the new row id: row 0 is media0.jpg.
		File file = new File(getContext().getCacheDir(), "media" + images.size() + ".jpg");
		Uri row = add(file);
		try {
			// Opening the stream creates the file now; the resolver's output stream for this row
			// writes into it.
			shadowOf(getContext().getContentResolver()).registerOutputStream(row, new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			// insert cannot declare the checked exception, so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Reports one row changed but stores nothing.
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri reports JPEG, whatever it points at.
		return "image/jpeg";
	}
}

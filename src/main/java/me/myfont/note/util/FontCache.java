/*
 * Keeps Typeface objects in one static map of soft references, so the garbage collector may drop a
 * font under memory pressure while its key stays in the map. loadTypeface is the main path: it
 * uses the font file path as the key, returns a live cached font, or builds one from the file and
 * stores it. The other methods read, add, remove or list entries by any key the caller chooses.
 */
package me.myfont.note.util;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import me.myfont.note.NoteApplication;

public final class FontCache {

	/**
	 * A key whose reference has been cleared still counts as present, so readers must check the
	 * returned Typeface for null.
	 */
	private final static HashMap<String, SoftReference<Typeface>> cache = new HashMap<String, SoftReference<Typeface>>();

	private FontCache() {
	}

	/**
	 * Produces the decimal text of the key's hashCode; two different strings can map to the same
	 * result.
	 */
	public static String toHashKey(String key) {
		return "" + key.hashCode();
	}
	public static Typeface getCachedTypeface(String key) {
		SoftReference<Typeface> typefaceRef = cache.get(key);
		if (typefaceRef == null) {
			return null;
		} else {
			return typefaceRef.get();
		}
	}

	public static boolean cacheTypeface(String key, Typeface typeface) {
		cache.put(key, new SoftReference<Typeface>(typeface));
		return true;
	}

	public static Typeface removeTypeface(String key) {
		SoftReference<Typeface> typefaceRef = cache.remove(key);
		return typefaceRef == null ? null : typefaceRef.get();
	}

	public static Collection<String> getCachedKeys() {
		// Returns a copy, so callers can iterate while the map changes.
		synchronized (cache) {
			return new HashSet<String>(cache.keySet());
		}
	}

	public static void clearCache() {
		cache.clear();
	}
	
	public static Typeface loadTypeface(String fontPath) {
		if(!TextUtils.isEmpty(fontPath)) {
			try {
				Typeface typeface = null;
				if (cache.containsKey(fontPath) && cache.get(fontPath) != null && cache.get(fontPath).get() != null) {
						typeface = cache.get(fontPath).get();
				} else {
					// File.length is 0 for a missing or empty file, so such paths return null
					// without calling createFromFile.
					if(new File(fontPath).length() > 0) {
						typeface = Typeface.createFromFile(fontPath);
						cache.put(fontPath, new SoftReference<Typeface>(typeface));
					}
				}
				
				return typeface;
			} catch (Exception e) {
				// Any failure while creating the font yields null instead of throwing.
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Not cached: each call builds a new Typeface from the fonts folder in the app assets.
	 */
	public static Typeface loadAssetTypeface(String fontName) {
		return Typeface.createFromAsset(NoteApplication.getInstance().getResources().getAssets(), "fonts/" + fontName);
	}
}

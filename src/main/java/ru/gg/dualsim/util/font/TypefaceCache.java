/*
 * Loads font files from the app's assets on first request and keeps each Typeface in a map keyed
 * by asset path, so later requests for that path reuse it. The single instance is created lazily
 * with the context from AppContext.
 */
package ru.gg.dualsim.util.font;

import android.content.Context;
import android.graphics.Typeface;

import ru.gg.dualsim.AppContext;

public class TypefaceCache {

  private static TypefaceCache instance;
  private final Context context;
  private final android.support.v4.util.ArrayMap<String, Typeface> cache = new android.support.v4.util.ArrayMap<>();

  private TypefaceCache(Context context) {
    this.context = context;
  }

  public static TypefaceCache getInstance() {
    if (instance == null) {
      instance = new TypefaceCache(AppContext.getContext());
    }
    return instance;
  }

  public Typeface getTypefaceByResource(int fontResId) {
    String fontPath = context.getString(fontResId);
    return getTypefaceByAsset(fontPath);
  }

  public Typeface getTypefaceByAsset(String fontPath) {
    if (!cache.containsKey(fontPath)) {
      cache.put(fontPath, Typeface.createFromAsset(context.getAssets(), fontPath));
    }
    return cache.get(fontPath);
  }

}

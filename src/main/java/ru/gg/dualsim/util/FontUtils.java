/*
 * Replaces the typefaces of text views with two preloaded Proxima Nova faces. loadTypefaces fills
 * both static fields from TypefaceCache; apply then walks a view tree depth-first, giving
 * bold-styled text the bold face and all other text the regular face.
 */
package ru.gg.dualsim.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.gg.dualsim.R;
import ru.gg.dualsim.util.font.TypefaceCache;

public class FontUtils {
    private static Typeface regular;
    private static Typeface bold;

    public static void loadTypefaces() {
        // preload typeface
        regular = TypefaceCache.getInstance().getTypefaceByResource(R.string.proxima_nova_regular);
        bold = TypefaceCache.getInstance().getTypefaceByResource(R.string.proxima_nova_bold);
    }
    /**
     * Applies Proxima Nova (Regular or Bold) to the text views of the given view.
     */
    @SuppressWarnings("unused")
    public static void apply(View v) {
        // Until loadTypefaces has set both faces, apply is a no-op.
        if (regular == null || bold == null) {
            return;
        }
        if (v instanceof ViewGroup) {
            applyToGroup((ViewGroup) v);
        } else if (v instanceof TextView) {
            applyToText((TextView) v);
        }
    }

    private static void applyToGroup(ViewGroup g) {
        applyToChildren(g, g.getChildCount());
    }

    /**
     * Recurses into nested groups, so a TextView at any depth is reached.
     */
    private static void applyToChildren(ViewGroup g, int c) {
        for (int i = 0; i < c; i++) {
            View child = g.getChildAt(i);
            if (child instanceof TextView) {
                applyToText((TextView) child);
            } else if (child instanceof ViewGroup) {
                applyToGroup((ViewGroup) child);
            }
        }
    }

    private static void applyToText(TextView tv) {
        Typeface typeface = tv.getTypeface();
        // A view with no typeface set gets the regular face.
        if (typeface == null) {
            tv.setTypeface(regular);
            return;
        }
        if (typeface.isBold()) {
            tv.setTypeface(bold);
            return;
        }
        tv.setTypeface(regular);
    }
}

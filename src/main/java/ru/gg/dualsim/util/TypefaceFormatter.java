/*
 * Wraps text in a SpannableString carrying a CustomTypefaceSpan over its whole length. The
 * typeface comes from TypefaceCache by string resource id, and callers use the single INSTANCE.
 */
package ru.gg.dualsim.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

import ru.gg.dualsim.util.font.CustomTypefaceSpan;
import ru.gg.dualsim.util.font.TypefaceCache;

public final class TypefaceFormatter {
    /**
     * Устанавливает типографику у переданного сообщения.
     * @param original Транслируемое сообщение.
     * @param typefaceResourceId Идентификатор ресурса с наименованием применяемой типографики.
     * @return Отформатированное сообщение.
     */
    public final CharSequence applyTypeface(CharSequence original, int typefaceResourceId) {

        Typeface typeface = TypefaceCache.getInstance()
                .getTypefaceByResource(typefaceResourceId);
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan(typeface);
        SpannableString spannableStringMessage = new SpannableString(original);

        // The span runs from 0 to the full length, so every character gets the typeface.
        spannableStringMessage.setSpan(customTypefaceSpan, 0, original.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringMessage;
    }

    private TypefaceFormatter() {

    }

    public static final TypefaceFormatter INSTANCE = new TypefaceFormatter();
}

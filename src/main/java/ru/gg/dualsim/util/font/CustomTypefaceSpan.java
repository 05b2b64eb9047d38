/*
 * Makes a text span draw and measure text with a given Typeface object instead of a family name,
 * applying the same typeface and style faking in both cases.
 */
package ru.gg.dualsim.util.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

  private final Typeface typeface;

  public CustomTypefaceSpan(Typeface typeface) {
    this("", typeface);
  }

  public CustomTypefaceSpan(String family, Typeface type) {
    super(family);
    typeface = type;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    apply(ds, typeface);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    apply(paint, typeface);
  }

  private static void apply(Paint paint, Typeface tf) {
    int oldStyle;

    Typeface old = paint.getTypeface();
    if (old == null) {
      oldStyle = 0;
    }
    else {
      oldStyle = old.getStyle();
    }

    // Style bits the old typeface had but the new one lacks are faked. For example, old
    // BOLD|ITALIC with new BOLD leaves ITALIC, so the text is skewed by -0.25 instead.
    int fake = oldStyle & ~tf.getStyle();
    if ((fake & Typeface.BOLD) != 0) {
      paint.setFakeBoldText(true);
    }

    if ((fake & Typeface.ITALIC) != 0) {
      paint.setTextSkewX(-0.25f);
    }

    paint.setTypeface(tf);
  }
}

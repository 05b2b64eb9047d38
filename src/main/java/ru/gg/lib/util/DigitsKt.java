/*
 * Strips every non-digit character from a string, so "12b" becomes "12".
 */
package ru.gg.lib.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class DigitsKt {
   /**
    * Matches any single character that is not a digit, so replaceAll removes each one.
    */
   private static final Pattern NON_DIGITS = Pattern.compile("[\\D]");

   public static final String filterDigits(String text) {
      // A null text throws here, before the empty check is reached.
      Intrinsics.checkParameterIsNotNull(text, "text");
      String result;
      if(TextUtils.isEmpty(text)) {
         result = "";
      } else {
         Matcher matcher = NON_DIGITS.matcher(text);
         result = matcher.replaceAll("");
         Intrinsics.checkExpressionValueIsNotNull(result, "matcher.replaceAll(\"\")");
      }

      return result;
   }
}

/*
 * Holds a shared, mutable list of the English names of digits 0 to 9, filled once at class load so
 * that each name's index equals its digit.
 */
package ru.gg.dualsim.util;

import java.util.ArrayList;
import java.util.List;

public class DigitNames {

  public static final List<String> digitNames = new ArrayList<>();

  static {
    digitNames.add("ZERO");
    digitNames.add("ONE");
    digitNames.add("TWO");
    digitNames.add("THREE");
    digitNames.add("FOUR");
    digitNames.add("FIVE");
    digitNames.add("SIX");
    digitNames.add("SEVEN");
    digitNames.add("EIGHT");
    digitNames.add("NINE");
  }

}

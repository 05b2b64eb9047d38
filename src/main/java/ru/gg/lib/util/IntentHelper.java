/*
 * Builds an Intent for a class, using instead a class whose name is the given one plus "Extended"
 * whenever such a class can be loaded.
 */
package ru.gg.lib.util;

import android.content.Context;
import android.content.Intent;

/**
 * Имя класс должно переопределяться вот так
 * ActivityName -> ActivityNameExtended
 */
public class IntentHelper {
    public static Intent createIntent(Context context, Class<?> clazz){
        clazz = resolveExtendedClass(clazz);
        return new Intent(context, clazz);
    }

    private static Class<?> resolveExtendedClass(Class<?> clazz){
        String clazzName = clazz.getName();
        clazzName+="Extended";
        // If FooExtended cannot be found, Foo itself is kept.
        try {
            clazz = Class.forName(clazzName);
        } catch (ClassNotFoundException e) {}
        return clazz;
    }
}

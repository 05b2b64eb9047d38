/*
 * A one-argument Kotlin predicate that accepts a setting name when it appears in either of two
 * name lists. SoundConfigurator passes it to SettingsReader to keep only the ringtone and
 * notification keys it knows. invoke casts its argument to String and hands it to isKnownName.
 */
package ru.gg.dualsim.sound;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

final class NameFilter extends Lambda implements Function1 {
    final ArrayList names;
    final ArrayList otherNames;


    NameFilter(ArrayList names, ArrayList otherNames) {
        super(1);
        this.names = names;
        this.otherNames = otherNames;
    }

    @Override
    public Object invoke(Object name) {
        return isKnownName((String) name);
    }

    /**
     * Throws on a null name through the Kotlin parameter check; both lists are searched with
     * equals, the first list before the second.
     */
    public final boolean isKnownName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        return this.names.contains(name) || this.otherNames.contains(name);
    }
}

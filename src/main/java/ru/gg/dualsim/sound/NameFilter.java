package ru.gg.dualsim.sound;

import b.d.b.f;
import b.d.b.g;

import java.util.ArrayList;

/**
 * Accepts a name when it appears in either list.
 */
final class NameFilter extends g implements b.d.a.a_2 {
    final ArrayList names;
    final ArrayList otherNames;


    NameFilter(ArrayList names, ArrayList otherNames) {
        super(1);
        this.names = names;
        this.otherNames = otherNames;
    }

    @Override
    public Object a(Object name) {
        return isKnownName((String) name);
    }

    public final boolean isKnownName(String name) {
        f.b(name, "name");
        return this.names.contains(name) || this.otherNames.contains(name);
    }
}

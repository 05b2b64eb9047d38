// Stand-in for Google Play services' GCM Task: the service to run and its tag.
package com.google.android.gms.gcm;

public abstract class Task {
    final Class<? extends GcmTaskService> service;
    final String tag;

    Task(Class<? extends GcmTaskService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }
}

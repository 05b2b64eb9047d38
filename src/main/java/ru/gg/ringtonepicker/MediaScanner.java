/*
 * Makes sure the file behind a Uri is known to the media store and reports the resulting Uri
 * through an AsyncSubject. A media-authority Uri is returned at once; otherwise a file path is
 * worked out, a MediaScannerConnection is opened, the scan starts once it connects, and
 * onScanCompleted disconnects and either completes or fails the subject. The connection field is
 * shared across calls and can be read or replaced through the static accessors.
 */
package ru.gg.ringtonepicker;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import ru.gg.ringtonepicker.util.UriPathResolver;

public final class MediaScanner {
   private MediaScannerConnection connection;
   private final Context context;

	public MediaScanner(Context context) {
      super();
      this.context = context;
   }

   public final Observable<Uri> scanUri(Uri uri) {
      Intrinsics.checkParameterIsNotNull(uri, "uri");
      // AsyncSubject hands its final value to subscribers that arrive after completion, so the
      // result is kept even if the scan ends before anyone subscribes.
      final AsyncSubject<Uri> subject = AsyncSubject.create();

      try {
         // Media store uris are already scanned
         if (Intrinsics.areEqual(uri.getAuthority(), "media")) {
            subject.onNext(uri);
            subject.onComplete();
            return subject;
         }

         String scanPath = null;
         // For content Uris UriPathResolver is asked for a file path; if that yields nothing, or
         // the scheme is not content, the Uri's own path is used.
         if (Intrinsics.areEqual(uri.getScheme(), "content")) {
            scanPath = UriPathResolver.INSTANCE.getPath(this.context, uri);
         }

         if (TextUtils.isEmpty(scanPath)) {
            scanPath = uri.getPath();
         }
         final String pathToScan = scanPath;

         // Each scan's callback keeps its own connection, to start the scan and to disconnect
         // afterwards; the field holds the latest one until it is done.
         final Ref.ObjectRef<MediaScannerConnection> own = new Ref.ObjectRef<>();
         this.connection = own.element = new MediaScannerConnection(this.context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // The scan can only start after connecting, and connect() is called after
                // own.element has been assigned.
                if (own.element != null) {
                    own.element.scanFile(pathToScan, null);
                }
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
               Intrinsics.checkParameterIsNotNull(path, "path");
               // Only a callback for the requested path can complete the subject; a callback for
               // any other path fails it.
               if (Intrinsics.areEqual(path, pathToScan)) {
                  if (own.element != null) {
                     own.element.disconnect();
                  }

                  // The shared field is cleared only when no later scanUri call has put a newer
                  // connection there.
                  if (connection == own.element) {
                     connection = null;
                  }
                  // The scanner reports a null uri when it could not add the file, so the subject
                  // fails instead.
                  if (uri != null) {
                     subject.onNext(uri);
                     subject.onComplete();
                     return;
                  }

                  subject.onError(new Exception("Unable to add media " + uri));
               } else {
                  subject.onError(new Exception("Unable to add media " + uri));
               }
            }
         });
         if (this.connection != null) {
        	 connection.connect();
         }
      } catch (Exception e) {
         // Any exception during setup, path resolution or connect reaches subscribers as onError
         // instead of being thrown to the caller.
         subject.onError(e);
      }

      return subject;
   }

   public static final MediaScannerConnection getConnection$p(MediaScanner scanner) {
      return scanner.connection;
   }

   public static final void setConnection$p(MediaScanner scanner, MediaScannerConnection connection) {
      scanner.connection = connection;
   }
}

package ru.gg.ringtonepicker.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class MediaUtilsKt {
   public static final String getFilePathFromUri(Context context, Uri contentUri) {
      String[] mediaProjection = new String[]{"_data"};
      Cursor ringtoneCursor = context.getContentResolver().query(contentUri, mediaProjection, (String)null, (String[])null, (String)null);
      try {
         ringtoneCursor.moveToFirst();
         // With mask 2, the null default becomes "", so a missing or null path yields "".
         return CursorUtilsKt.getStringOrDefault$default(ringtoneCursor, ringtoneCursor.getColumnIndexOrThrow("_data"), (String)null, 2, (Object)null);
      } finally {
         ringtoneCursor.close();
      }
   }

   private static final String getMediaUriString(Context context, String fileName) {
      Uri ringtonesUri = MediaStore.Audio.Media.getContentUriForPath(fileName);
      Cursor ringtoneCursor = context.getContentResolver().query(ringtonesUri, (String[])null, "_data=?", new String[]{fileName}, (String)null);
      ringtoneCursor.moveToFirst();

      try {
         int columnIndex = ringtoneCursor.getColumnIndex("_id");
         if(columnIndex != -1) {
            // With mask 2, the 0L argument is ignored and -1 is used, so -1 means the id could not
            // be read.
            long id = CursorUtilsKt.getLongOrDefault$default(ringtoneCursor, columnIndex, 0L, 2, (Object)null);
            if(id != -1L) {
               String uriString = ringtonesUri.toString();
               if(!kotlin.text.StringsKt.endsWith(uriString, String.valueOf(id), false)) {
                  // For example, a base URI ending in "/media" with id 42 becomes ".../media/42".
                  uriString = ringtonesUri.toString() + "/" + id;
                  return uriString;
               }
            }
         }
      } finally {
         // Closes the cursor on both the early return and the fall-through path.
         ringtoneCursor.close();
      }

      String uriString = ringtonesUri.toString();
      return uriString;
   }

   /**
    * Failures are logged, not rethrown, so the caller cannot tell whether prepare succeeded.
    */
   public static final void prepareSafely(MediaPlayer $receiver) {
      try {
         $receiver.prepare();
      } catch (Exception e) {
         CrashReporter.INSTANCE.logException((Throwable)e);
      }

   }

   public static final void setSourceSafely(MediaPlayer $receiver, Context context, String fileInfo) {
      String resolvedInfo;
      if(kotlin.text.StringsKt.startsWith(fileInfo, "content://", false)) {
         try {
            Uri uri = Uri.parse(fileInfo);
            resolvedInfo = getFilePathFromUri(context, uri);
         } catch (Exception e) {
            CrashReporter.INSTANCE.logException((Throwable)e);
            resolvedInfo = fileInfo;
         }

         fileInfo = resolvedInfo;
      }

      // falls back from an encoded URI to a file descriptor, then to the media store entry
      try {
         setUriSource($receiver, context, fileInfo);
      } catch (Exception uriError) {
         try {
            setFileSource($receiver, fileInfo);
         } catch (Exception fileError) {
            try {
               fileInfo = getMediaUriString(context, fileInfo);
               // Earlier attempts may have left a source set, and setDataSource needs the idle
               // state that reset restores.
               $receiver.reset();
               $receiver.setDataSource(fileInfo);
            } catch (Exception e) {
               CrashReporter.INSTANCE.logException((Throwable)e);
            }

            return;
         }
      }

   }

   private static final void setFileSource(MediaPlayer $receiver, String fileInfo) throws IOException {
      File file = new File(fileInfo);
      FileInputStream inputStream = new FileInputStream(file);
      try {
         $receiver.reset();
         $receiver.setDataSource(inputStream.getFD());
      } finally {
         // The stream can be closed right after setDataSource returns; the player does not read
         // through this stream afterwards.
         inputStream.close();
      }
   }

   public static final void stopSafely(MediaPlayer $receiver) {
      try {
         $receiver.stop();
      } catch (Exception e) {
         CrashReporter.INSTANCE.logException((Throwable)e);
      }

   }

   private static final void setUriSource(MediaPlayer $receiver, Context context, String fileInfo) throws IOException {
      $receiver.reset();
      // Uri.encode also escapes '/', so "/a b.mp3" becomes "%2Fa%20b.mp3", which is a URI without
      // a scheme.
      $receiver.setDataSource(context, Uri.parse(Uri.encode(fileInfo)));
   }
}

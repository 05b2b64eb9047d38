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
      Cursor ringtoneCursor = context.getContentResolver().query(contentUri, mediaProjection, null, null, null);
      try {
         // Only the first matching row is read.
         ringtoneCursor.moveToFirst();
         // A missing or null path yields "".
         return CursorUtilsKt.getStringOrDefault(ringtoneCursor, ringtoneCursor.getColumnIndexOrThrow("_data"), "");
      } finally {
         ringtoneCursor.close();
      }
   }

   private static final String getMediaUriString(Context context, String fileName) {
      Uri ringtonesUri = MediaStore.Audio.Media.getContentUriForPath(fileName);
      Cursor ringtoneCursor = context.getContentResolver().query(ringtonesUri, null, "_data=?", new String[]{fileName}, null);
      ringtoneCursor.moveToFirst();

      try {
         int columnIndex = ringtoneCursor.getColumnIndex("_id");
         if(columnIndex != -1) {
            // -1 means the id could not be read.
            long id = CursorUtilsKt.getLongOrDefault(ringtoneCursor, columnIndex, -1L);
            if(id != -1L) {
               String uriString = ringtonesUri.toString();
               // Skips appending when the URI already ends in the id; for example, a base of
               // .../media with id 42 gives .../media/42.
               if(!kotlin.text.StringsKt.endsWith(uriString, String.valueOf(id), false)) {
                  return uriString + "/" + id;
               }
            }
         }
      } finally {
         ringtoneCursor.close();
      }

      // Without a readable id, the collection URI for the path is the result.
      return ringtonesUri.toString();
   }

   public static final void prepareSafely(MediaPlayer player) {
      try {
         player.prepare();
      } catch (Exception e) {
         CrashReporter.INSTANCE.logException(e);
      }

   }

   public static final void setSourceSafely(MediaPlayer player, Context context, String fileInfo) {
      if(kotlin.text.StringsKt.startsWith(fileInfo, "content://", false)) {
         try {
            // If the lookup fails, the original content URI string goes on to the attempts below.
            fileInfo = getFilePathFromUri(context, Uri.parse(fileInfo));
         } catch (Exception e) {
            CrashReporter.INSTANCE.logException(e);
         }
      }

      // falls back from an encoded URI to a file descriptor, then to the media store entry
      try {
         setUriSource(player, context, fileInfo);
      } catch (Exception uriError) {
         try {
            setFileSource(player, fileInfo);
         } catch (Exception fileError) {
            try {
               fileInfo = getMediaUriString(context, fileInfo);
               player.reset();
               player.setDataSource(fileInfo);
            } catch (Exception e) {
               CrashReporter.INSTANCE.logException(e);
            }
         }
      }

   }

   private static final void setFileSource(MediaPlayer player, String fileInfo) throws IOException {
      File file = new File(fileInfo);
      FileInputStream inputStream = new FileInputStream(file);
      try {
         player.reset();
         // The stream can be closed right after setDataSource returns, because the player does not
         // need the descriptor kept open.
         player.setDataSource(inputStream.getFD());
      } finally {
         inputStream.close();
      }
   }

   public static final void stopSafely(MediaPlayer player) {
      try {
         player.stop();
      } catch (Exception e) {
         CrashReporter.INSTANCE.logException(e);
      }

   }

   private static final void setUriSource(MediaPlayer player, Context context, String fileInfo) throws IOException {
      player.reset();
      // Uri.encode escapes reserved characters, including '/', so "/a b" becomes "%2Fa%20b".
      player.setDataSource(context, Uri.parse(Uri.encode(fileInfo)));
   }
}

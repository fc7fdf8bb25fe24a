/*
 * Read-only view of one pid_category row, built from a cursor positioned on that row.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import java.io.Serializable;

public class MultiEventCategory implements Serializable {
   private int id = -1;
   private String title = "";
   private int count = 0;
   private String thumbImage;

   public MultiEventCategory(final Cursor cursor) {
      // getColumnIndexOrThrow throws IllegalArgumentException if the query omitted any of these
      // four columns.
      this.id = cursor.getInt(cursor.getColumnIndexOrThrow("cat_id"));
      this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
      this.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
      this.thumbImage = cursor
         .getString(cursor.getColumnIndexOrThrow("thumb_image"));
   }

   public String getThumbImage(){
      return this.thumbImage;
   }

   public int getId() {
      return this.id;
   }

   @Override
   public String toString() {
      // Renders the title with its count, e.g. title "Music" and count 4 give "Music (4)".
      return this.title + " ("+this.count+")";
   }
}

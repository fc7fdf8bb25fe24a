/*
 * Binds one recommendation row: name, subtitle, tag chips, favourite, thumbnail, an optional
 * top-right image and a blurred copy of the picture as background. Child views and progress flags
 * live in a Holder stored on the row view's tag. A recycled view keeps its lookups, and the
 * constructor resets the flags when the row now shows a different object id. bindData sets the
 * text and tags, shows a cached blur or a placeholder colour, then calls bindView, whose thumbnail
 * load starts the background blur when it finishes. Async results are applied only while the ids
 * still match, and blurred drawables are cached in memory per type and id.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritelor.core.model.Product;
import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent;
import com.pritelor.library.feature.recommendations.app.RecommendationsConfig;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.MoreTagsView;
import com.selbero.azimov.view.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagViewCreator implements ViewCreator {

   private Holder holder;
   private final long itemId;
   private final Activity activity;
   private final boolean blurEnabled;

   private final MatchViewModel viewModel;
   private final Nav nav;

   private RecommendationsConfig config = Product.getInstance().getAppComponent(RecommendationsAppComponent.class).getRecommendationsConfig();

   public TagViewCreator(@NonNull final View view, final MatchViewModel viewModel, @NonNull final Activity activity,
                         Nav nav) {

      holder = (Holder) view.getTag(R.id.tag_tag_holder);
      // Identifiers must parse as a long. Long.parseLong throws NumberFormatException otherwise.
      itemId = Long.parseLong(viewModel.getIdentifier());
      this.activity = activity;
      this.viewModel = viewModel;
      this.nav = nav;

      final DataObject object = viewModel.getDataObject();

      // First use of this row view: look up the children once and store the holder on the view.
      if (holder == null) {
         holder = new Holder();
         holder.nameView = (TextView) view.findViewById(R.id.txt_name);
         holder.favoriteView = (FavoriteView) view.findViewById(R.id.favorite);
         holder.thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail);
         holder.backgroundView = (ImageView) view.findViewById(R.id.img_background);
         holder.companyView = (TextView) view.findViewById(R.id.txt_company);

         // tags
         holder.tagsLayout = (EllipseFlowLayout) view.findViewById(R.id.layout_tags_holder);
         // At most two lines of tags are shown, with moreTagsView set as the layout's ellipse
         // view.
         holder.tagsLayout.setMaxLines(2);
         holder.moreTagsView = new MoreTagsView(object, 0, nav);
         holder.tagsLayout.setEllipseView(holder.moreTagsView);

         holder.rootView = view;
         holder.dataObject = object;
         holder.topRightView = (ImageView) view.findViewById(R.id.iv_top_right);
         view.setTag(R.id.tag_tag_holder, holder);
      }

      // A recycled view that showed another object. Every per-object flag is cleared so tags,
      // favourite and background bind again for this item.
      if (holder.dataObject.getObjectId() != itemId) {
         // data object not equal, so update content.
         holder.blurLoaded = holder.backgroundLoaded = holder.tagsBound = holder.favoriteBound = false;
         holder.dataObject = object;
         // update more tags
         holder.moreTagsView.setDataObject(holder.dataObject);
         // GONE here. populateTags later makes the layout INVISIBLE while filling it and VISIBLE
         // when done.
         holder.tagsLayout.setVisibility(View.GONE); // hide tags until ready.
      }

      // The theme value defaults to 1, so blur stays on unless the theme sets it to 0.
      blurEnabled = Theme.getIntOrDefault("matches_enable_tag_blurred_background", 1) != 0;
   }

   private void populateTags() {
      // Tags bind once per object. tagsBound is cleared only when the row switches to another
      // object.
      if (holder.tagsBound)
         return; // already bound
      EllipseFlowLayout layout = holder.tagsLayout;

      // hide until done
      layout.setVisibility(View.INVISIBLE);
      layout.removeAllViews();
      // create all tags views virtually, then push to layout as the last operation.
      Collection<String> tagStrings = viewModel.getTags();
      // All tag views are built first and then added in one pass while the layout is invisible.
      List<TagView> views = new ArrayList<>();
      for (String tagString : tagStrings) {
         TagImpl tag = new TagImpl(tagString);
         views.add(new TagView(tag, nav, layout));
      }

      holder.tagsBound = true;
      for (TagView view : views) {
         layout.addView(view);
      }

      layout.setVisibility(View.VISIBLE);
   }

   protected Drawable getCachedBlur() {
      return FileCache.getMemoryDrawable(getBlurCacheKey());
   }

   public void bindView() {
      // The favourite is bound once per object, tracked by favoriteBound.
      if (!holder.favoriteBound) {
         holder.favoriteView.bind(holder.dataObject, "", activity);
         holder.favoriteBound = true;
      }

      if (config.isAttendeeRowThumbnailShown()) {
         // on finish will load blurred background
         ImageUtil.PopulateImageView view = ImageUtil.PopulateImageView.with(holder.thumbnailView, holder.dataObject.getPictureUrl());
         view.setOnFinishListener(
               new OnFinishListener() {
                  @Override
                  public void onFinish(Boolean success) {
                     // A null or false result leaves blurLoaded false, and loadBlurredBackground
                     // then does nothing.
                     holder.blurLoaded = success != null && success;
                     loadBlurredBackground();
                  }
               });
         view.setPlaceholder(R.drawable.placeholder_generic_attendee);

         view.load();

         holder.thumbnailView.setVisibility(View.VISIBLE);
      } else {
         holder.thumbnailView.setVisibility(View.GONE);
      }


      // Only attendees get a top-right image; for other objects any earlier image is cleared.
      if (holder.dataObject instanceof Attendee) {
         loadTopRightImage((Attendee) holder.dataObject);
      } else if (holder.topRightView != null) {
         holder.topRightView.setImageDrawable(null);
      }
   }

   protected void loadBlurredBackground() {
      // Runs only when the holder still shows this item, no background is set yet, blur is enabled
      // and the thumbnail loaded. The blur source is the cached bitmap at the background view's
      // current size. Without such a bitmap nothing changes.
      if (holder.dataObject.getObjectId() == itemId && !holder.backgroundLoaded && blurEnabled && holder.blurLoaded) {
         final String pictureUrl = holder.dataObject.getPictureUrl();
         ImageUtil.Size size = new ImageUtil.Size(holder.backgroundView.getWidth(), holder.backgroundView.getHeight());
         new AsyncTask<ImageUtil.Size, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(ImageUtil.Size... params) {
               ImageUtil.Size size = params[0];
               // bitmap of the same size as the view
               Bitmap cachedBitMap = ImageUtil.getCachedBitmap(pictureUrl, size);
               if (cachedBitMap != null) {
                  return createBlurredDrawable(cachedBitMap, pictureUrl);
               }
               return null;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
               super.onPostExecute(drawable);
               // only set if ready
               if (holder.dataObject.getObjectId() == itemId && drawable != null) {
                  setBackground(drawable);
               }
            }
         }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, size);
      }
   }

   protected void showPlaceholderBackground() {
      // Runs on the main thread and clears the image so the theme colour behind it shows.
      Util.runOnMainThread(() -> {
         final int bgColor = Theme.getColor(Controller.getAppContext(), R.color.match_tag_bg_placeholder);
         Drawable bgDrawable = new ColorDrawable(bgColor);
         ImageView backgroundView = holder.backgroundView;
         backgroundView.setImageDrawable(null);
         Reflect.setBackground(backgroundView, (bgDrawable));
      });
   }


   public void bindData() {
      populateTags();
      holder.nameView.setText(holder.dataObject.name());
      holder.companyView.setText(holder.dataObject.getSubtitle());

      // Cleared before the cached-blur check. setBackground sets backgroundLoaded again once it
      // applies a drawable.
      holder.blurLoaded = holder.backgroundLoaded = false;

      Drawable cachedDrawable = getCachedBlur();
      if (cachedDrawable != null) {
         setBackground(cachedDrawable);
      } else {
         showPlaceholderBackground();
      }

      // bindView runs last, so the thumbnail callback sees the flags cleared above.
      bindView();
   }

   protected String getBlurCacheKey() {
      // For example, type "a" and id 42 give "a_42_blur".
      return holder.dataObject.getType() + "_" + itemId + "_blur";
   }

   /**
    * Resolves the drawable named by the attendee's top_right_image_resource extension on a
    * background thread. It sets that drawable on the top-right view, if the view exists, when the
    * attendee id matches this creator's item id.
    */
   private void loadTopRightImage(final Attendee data) {

      new AsyncTask<Attendee, Void, Drawable>() {

         Attendee currentAttendee;

         @Override
         protected Drawable doInBackground(Attendee... params) {
            currentAttendee = params[0];
            String resourceName = currentAttendee.getExtensionValue("top_right_image_resource");
            return Reflect.getDrawable(Controller.getAppContext(), resourceName);
         }

         @Override
         protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            if (currentAttendee.getObjectId() == itemId) {
               // still same attendee
               if (holder.topRightView != null) {
                  holder.topRightView.setImageDrawable(drawable);
               }
            }
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

   }

   protected void setBackground(final Drawable drawable) {
      // Posts to the main thread. A null drawable changes nothing, including backgroundLoaded.
      Util.runOnMainThread(() -> {
         if (drawable != null) {
            holder.backgroundLoaded = true;
            holder.backgroundView.setImageDrawable(drawable);
         }
      });
   }

   /**
    * Returns the memory-cached blur for this item when present. Otherwise it blurs the source with
    * the theme radius (default details_blurred_bg_blur_radius), applies the
    * matches_blurred_bg_alpha alpha, and caches the result under the same key. It is called from
    * doInBackground, so the blur work stays off the main thread.
    */
   public Drawable createBlurredDrawable(Bitmap source, String imageUrl) {
      final String blurCacheKey = getBlurCacheKey();
      Drawable blurredDrawable = FileCache.getMemoryDrawable(blurCacheKey);
      if (blurredDrawable == null) {
         Theme.GetDimension dimension = Theme.GetDimension.of(activity);
         dimension.setDefaultRes(R.integer.details_blurred_bg_blur_radius);
         Integer blurRadius = dimension.resolveInteger();
         // create bitmap
         Bitmap bitmap = ImageUtil.blur(activity, source, imageUrl, blurRadius);
         // create drawable
         Integer drawableAlpha = Controller.getAppContext().getResources().getInteger(R.integer.matches_blurred_bg_alpha);
         blurredDrawable = new BitmapDrawable(activity.getResources(), bitmap);
         blurredDrawable.setAlpha(drawableAlpha);

         // cache drawable
         FileCache.putMemoryDrawable(blurCacheKey, blurredDrawable);
      }
      return blurredDrawable;
   }

   /**
    * Per-row-view cache holding the child views, the object currently shown, and flags for what
    * has been bound to it.
    */
   public static class Holder {
      ImageView thumbnailView;
      ImageView backgroundView;
      TextView nameView;
      TextView companyView;
      FavoriteView favoriteView;
      DataObject dataObject;
      EllipseFlowLayout tagsLayout;
      public boolean blurLoaded;
      public boolean backgroundLoaded;
      public View rootView;
      public boolean tagsBound;
      public MoreTagsView moreTagsView;
      public boolean favoriteBound;
      public ImageView topRightView;
   }
}

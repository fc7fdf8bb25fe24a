package com.pritelor.core.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview ({@code CameraSourcePreview}).
 * The creator can add graphics objects, update the objects, and remove them, triggering the appropriate drawing and invalidation within the view.
 * <p/>
 * <p>Supports scaling and mirroring of the graphics relative the camera's preview properties.
 * The idea is that detection items are expressed in terms of a preview size, but need to be scaled up to the full view size, and also mirrored in the case
 * of the front-facing camera.
 * <p/>
 * <p>Associated {@code Graphic} items should derive from the abstract {@code Graphic} class.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

  /**
   * Guards the graphics set, firstGraphic and the camera fields so that onDraw never iterates a
   * set halfway through a change. Mutators use postInvalidate, so they can be called off the UI
   * thread.
   */
  private final Object lock = new Object();
  private int previewWidth;
  private int previewHeight;
  private float scaleX = 1.0f;
  private float scaleY = 1.0f;
  // 0 for the back-facing camera, 1 for the front-facing one
  private int facing = 0;
  private Set<T> graphics = new HashSet<>();
  private T firstGraphic;

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Returns the first {@link Graphic} added to the overlay or null. Useful when you want to process the {@link Graphic} that was detected first.
   */
  public T getFirstGraphic() {
    synchronized (lock) {
      return firstGraphic;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    synchronized (lock) {

      // Scale is recomputed on every draw from the canvas size. Until setCameraInfo supplies a
      // non-zero preview size, the previous factors (initially 1.0) are kept. Example: a 1080x1920
      // canvas over a 540x960 preview gives scaleX = scaleY = 2.0.
      if ((previewWidth != 0) && (previewHeight != 0)) {
        scaleX = (float) canvas.getWidth() / (float) previewWidth;
        scaleY = (float) canvas.getHeight() / (float) previewHeight;
      }

      for (Graphic graphic : graphics) {
        graphic.draw(canvas);
      }
    }
  }

  /**
   * Removes all graphics from the overlay.
   */
  public void clearGraphics() {
    synchronized (lock) {
      graphics.clear();
      firstGraphic = null;
    }
    postInvalidate();
  }

  /**
   * Removes the graphic item from the overlay.
   */
  public void removeGraphic(T graphic) {
    synchronized (lock) {
      graphics.remove(graphic);
      // Removing the first graphic leaves firstGraphic null and does not promote another one. The
      // next addGraphic fills it.
      if (firstGraphic != null && firstGraphic.equals(graphic)) {
        firstGraphic = null;
      }
    }
    postInvalidate();
  }

  /**
   * Adds a graphic to the overlay.
   */
  public void addGraphic(T graphic) {
    synchronized (lock) {
      graphics.add(graphic);

      // Only the first graphic added while the slot is empty becomes firstGraphic. Later additions
      // never replace it.
      if (firstGraphic == null) {
        firstGraphic = graphic;
      }
    }
    postInvalidate();
  }

  /**
   * Sets the camera attributes for size and facing direction, which informs how to transform image coordinates later.
   */
  public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
    synchronized (lock) {
      this.previewWidth = previewWidth;
      this.previewHeight = previewHeight;
      this.facing = facing;
    }
    postInvalidate();
  }

  /**
   * Base class for a custom graphics object to be rendered within the graphic overlay.
   * Subclass this and implement the {@link Graphic#draw(Canvas)} method to define the graphics element.
   * Add instances to the overlay using {@link GraphicOverlay#addGraphic(Graphic)}.
   */
  public static abstract class Graphic {
    private GraphicOverlay overlay;

    public Graphic(GraphicOverlay overlay) {
      this.overlay = overlay;
    }

    public abstract void draw(Canvas canvas);

    /**
     * Adjusts a horizontal value of the supplied value from the preview scale to the view scale.
     */
    public float scaleX(float horizontal) {
      // Uses the factors computed by the most recent onDraw.
      return horizontal * overlay.scaleX;
    }

    /**
     * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
     */
    public float scaleY(float vertical) {
      return vertical * overlay.scaleY;
    }

    /**
     * Adjusts the x coordinate from the preview's coordinate system to the view coordinate system.
     */
    public float translateX(float x) {
      // mirror for the front-facing camera
      if (this.overlay.facing == 1) {
        // Mirrors around the view width. With a 1080-wide view and scaleX 2.0, preview x = 100
        // maps to 1080 - 200 = 880.
        return this.overlay.getWidth() - scaleX(x);
      } else {
        return scaleX(x);
      }
    }

    /**
     * Adjusts the y coordinate from the preview's coordinate system to the view coordinate system.
     */
    public float translateY(float y) {
      return scaleY(y);
    }

    public void invalidateOverlay(){
      overlay.postInvalidate();
    }
  }
}

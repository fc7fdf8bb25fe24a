/*
 * Base for every chat row holder: it finds the shared content, avatar and retry views, maps a
 * numeric message state to one of three display hooks, and keeps one data subscription per holder.
 * The adapter calls bindMessage, then applyState with the message's state, then subscribe. Each
 * item emitted later runs bindData on the main thread, which by default re-applies that item's
 * state.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.view.chat.theme.ChatMessageTheme;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.util.Log;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

abstract class ChatMessageViewHolder extends RecyclerView.ViewHolder {

  final RoundedImageView thumbView;
  final RelativeLayout contentLayout;
  final TextView retryView;

  private final float collapsedAlpha;
  private final float expandedAlpha;

  private Disposable disposable;

  ChatMessageViewHolder(View itemView,
      ChatMessageTheme messageTheme) {
    super(itemView);
    contentLayout = itemView.findViewById(R.id.rl_message_content);
    thumbView = itemView.findViewById(R.id.riv_thumb);
    retryView = itemView.findViewById(R.id.tv_retry);

    float pendingOpacity = messageTheme.getPendingOpacity();
    // Negative opacities from the theme are clamped to 0.
    collapsedAlpha = pendingOpacity < 0 ? 0 : pendingOpacity;
    float errorOpacity = messageTheme.getErrorOpacity();
    expandedAlpha = errorOpacity < 0 ? 0 : errorOpacity;
    retryView.setTextColor(messageTheme.getErrorTextColor());
  }

  /**
   * Any previous subscription is disposed first, so a recycled holder stops receiving data for the
   * message it showed before. A null flowable leaves the holder without a subscription.
   */
  final void subscribe(Flowable<ChatMessageData> messageDataFlowable) {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
    if (messageDataFlowable != null) {
      // An error ends the stream and is only logged; the holder keeps its last display.
      disposable = messageDataFlowable.observeOn(AndroidSchedulers.mainThread()).subscribe(this::bindData,
          (Throwable it) -> Log.verbose("SimpleChatMessageVH", it.toString())
      );
    }
  }

  protected void collapseContent(float progress) {
    retryView.setVisibility(View.GONE);
  }

  protected void fadeOutContent(float progress) {
    retryView.setVisibility(View.GONE);
  }

  protected void bindData(ChatMessageData data) {
    applyState(data.getState());
  }

  void applyState(int messageState) {
    // State 0 collapses using collapsedAlpha, 1 shows the content using expandedAlpha, and any
    // other value fades out with full opacity 1.
    switch (messageState) {
      case 0:
        collapseContent(collapsedAlpha);
        break;
      case 1:
        showContent(expandedAlpha);
        break;
      default:
        fadeOutContent(1);
        break;
    }
  }

  protected void showContent(float progress) {
    retryView.setVisibility(View.VISIBLE);
  }

  /**
   * This method is called within the {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder,
   * int)}  method to cascade any {@link ChatMessage} related data to its children.
   *
   * @param message The message that requests binding
   */
  public abstract void bindMessage(ChatMessage message);

}

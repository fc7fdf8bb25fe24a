/*
 * Hosts a message list and a loading or empty placeholder, and keeps the list scrolled to its end
 * as the adapter changes. setAdapter installs a bottom-stacked linear layout and an observer.
 * Every insert, and every change of exactly one item, scrolls to the last position. scrollToLatest
 * jumps instead of animating when the item count has moved by more than ten since the last scroll,
 * and then records the new count.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.view.emptyview.EmptyView;

public class ChatMessageView extends FrameLayout {

  private RecyclerView messageList;
  private EmptyView emptyView;

  private RecyclerView.Adapter adapter;
  /**
   * Item count at the previous scroll, used to choose between jumping and smooth scrolling.
   */
  private int lastItemCount;

  public ChatMessageView(Context context) {
    super(context);
    initViews(context);
  }

  public void showLoading() {
    emptyView.setState(-1);
    emptyView.setVisibility(View.VISIBLE);
  }

  public void showEmpty() {
    emptyView.setState(1);
    emptyView.setVisibility(View.VISIBLE);
  }

  public void setAdapter(RecyclerView.Adapter adapter) {
    this.adapter = adapter;
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    // Stacking from the end fills the list from the bottom up.
    layoutManager.setStackFromEnd(true);
    layoutManager.setSmoothScrollbarEnabled(true);

    messageList.setLayoutManager(layoutManager);
    messageList.setAdapter(adapter);
    messageList.setPreserveFocusAfterLayout(false);

    if (this.adapter != null) {
      lastItemCount = this.adapter.getItemCount();
      this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
          super.onItemRangeChanged(positionStart, itemCount);
          // With ChatMessageAdapter, single-item changes come from one updated message or a header
          // toggle; wider range changes do not scroll.
          if (itemCount == 1) {
            scrollToLatest(ChatMessageView.this.adapter.getItemCount());
          }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
          super.onItemRangeInserted(positionStart, itemCount);
          scrollToLatest(ChatMessageView.this.adapter.getItemCount());
        }
      });
    }

  }

  public ChatMessageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  private void initViews(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);

    inflater.inflate(R.layout.chat_view, this, true);

    emptyView = findViewById(R.id.ev_empty);
    messageList = findViewById(R.id.rv_messages);
  }

  public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void scrollToLatest(int itemCount) {
    int listSize = adapter.getItemCount();
    // The last adapter position; with ChatMessageAdapter this is the header row.
    int msgCount = listSize - 1;

    // Long jumps skip the animation. Example: going from 3 to 23 items gives a difference of 20,
    // which exceeds 10, so the list calls scrollToPosition(22); going from 3 to 4 smooth scrolls
    // to 3.
    if (Math.abs(itemCount - lastItemCount) > 10) {
      messageList.scrollToPosition(msgCount);
    } else {
      messageList.smoothScrollToPosition(msgCount);
    }

    lastItemCount = listSize;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context);
  }

  public void hideEmptyView() {
    emptyView.setVisibility(View.GONE);
    emptyView.setState(0);
  }
}

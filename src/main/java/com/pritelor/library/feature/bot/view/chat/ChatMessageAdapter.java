/*
 * Feeds a RecyclerView with chat messages followed by one header row that holds a progress bar.
 * The append, prepend, remove, update and replace methods change the message list, and each then
 * makes the matching notify call, so the header stays at position messages.size(). View types are
 * bit flags from which onCreateViewHolder picks the layout, content and holder class.
 * onBindViewHolder lays each message out against the one above it, gives the holder the listener
 * it uses, and subscribes it to the message's data stream.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme;
import com.selbero.azimov.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter {

  private final Activity activity;

  private final OnActionListener actionListener;
  private final OnSuggestionListener suggestionListener;
  private final OnMessageRetryListener retryListener;
  private final ChatModule module;

  /**
   * setMessages and prependMessages make the caller's list the backing list, so that list should
   * not be changed elsewhere afterwards.
   */
  private List<ChatMessage> messages = new ArrayList<>();

  private boolean headerVisible = false;

  public ChatMessageAdapter(Activity activity, ChatModule module) {
    this.activity = activity;
    this.module = module;
    this.actionListener = module.getActionListener();
    this.suggestionListener = module.getSuggestionListener();
    this.retryListener = module.getMessageRetryListener();
  }

  /**
   * The passed list is changed and kept. For example, 5 new and 10 old messages give 15, with
   * positions 0 to 4 reported as inserted and the header still last.
   */
  public void prependMessages(List<ChatMessage> newMessages) {
    // Number of messages being inserted at the top
    int insertedCount = newMessages.size();
    // Add the current messages to the end of the new collection
    newMessages.addAll(messages);
    // Set the new collection as the adapter's item collection
    messages = newMessages;
    // Inform the adapter about the insert
    notifyItemRangeInserted(0, insertedCount);
  }

  public void setMessages(List<ChatMessage> messages) {
    this.messages = messages;
    notifyDataSetChanged();
  }

  public void updateMessage(ChatMessage message) {
    int i = messages.indexOf(message);
    if (i > -1) {
      messages.set(i, message);
      notifyItemChanged(i);
    }
  }

  @Override
  public int getItemCount() {
    return messages.size() + 1; // +1 here for single header
  }

  @Override
  public int getItemViewType(int position) {
    // Positions past the messages belong to the header, which uses view type 0.
    if (position >= messages.size()) {
      return 0;
    }
    return messages.get(position).getViewType();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int count = messages.size();
    if (position < count) {
      ChatMessage message = messages.get(position);
      boolean sameSender = false;

      // Compound holders never use the sequence layout. For other holders, a message from the same
      // sender as the one above it (position - 1) is drawn as a continuation. Example: senders A,
      // A, B make only row 1 a continuation.
      if ((position > 0) && !(holder instanceof CompoundChatMessageViewHolder)) {
        ChatMessage nextMessage = messages.get(position - 1);
        sameSender = message.getSenderName().equals(nextMessage.getSenderName());
      }

      if (holder instanceof ChatMessageViewHolder) {
        applyMessageLayout((ChatMessageViewHolder) holder, message, sameSender);
      }

      if (holder instanceof ActionChatMessageViewHolder) {
        ((ActionChatMessageViewHolder) holder).setActionListener(actionListener);
      } else if (holder instanceof SuggestionChatMessageViewHolder) {
        ((SuggestionChatMessageViewHolder) holder).setSuggestionListener(suggestionListener);
      } else if (holder instanceof RetryChatMessageViewHolder) {
        ((RetryChatMessageViewHolder) holder).setRetryListener(retryListener);
      } else if (holder instanceof SuggestionChipChatMessageViewHolder) {
        SuggestionChipChatMessageViewHolder vh = (SuggestionChipChatMessageViewHolder) holder;
        vh.clearSuggestions();
        vh.setSuggestionListener(suggestionListener);
        vh.setChatMessageData(message.getData());
      } else if (holder instanceof TileChatMessageViewHolder) {
        ((TileChatMessageViewHolder) holder).setActionListener(actionListener);
      }
    } else {
      // The header row only shows or hides its progress bar.
      if (holder instanceof HeaderMessageViewHolder) {
        ((HeaderMessageViewHolder) holder).progressBar
            .setVisibility(headerVisible ? View.VISIBLE : View.GONE);
      }
    }
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    LayoutInflater inflater = LayoutInflater.from(activity);

    if (viewType == 0) {
      View headerView = inflater.inflate(R.layout.chat_header_view, parent, false);
      holder = new HeaderMessageViewHolder(headerView);
    } else {
      View view;
      // Matched by exact value before any bit test, and returned at once.
      if (viewType == 1052672) {
        view = inflater.inflate(R.layout.chat_suggestion_chip_message_view, parent, false);

        return new SuggestionChipChatMessageViewHolder(view, module.getSuggestionChipMessageTheme());
      } else {

        int viewId;
        TextMessageTheme messageTheme;

        // Bit 0x1000000 selects the user layout and the user text theme.
        if ((viewType & 0x1000000) == 0x1000000) {
          viewId = R.layout.chat_message_view_user;
          messageTheme = module.createUserTextMessageTheme(activity);
        } else {
          viewId = R.layout.chat_message_view;
          messageTheme = module.createTextMessageTheme(activity);
        }

        // Bit 0x10000 picks the tile content, but it chooses the tile holder only when none of
        // 0x10, 0x100 or 0x1000 is set.
        boolean isTileFormat = (viewType & 0x10000) == 0x10000;

        int stubResId =
            isTileFormat ? R.layout.chat_message_tile_content : R.layout.chat_message_text_content;

        ViewGroup contentView = (ViewGroup) inflater.inflate(viewId, parent, false);

        ViewStub contentViewStub = contentView.findViewById(R.id.vs_message_content);

        // The stub is filled before any holder is built, so holder constructors find the content
        // views.
        contentViewStub.setLayoutResource(stubResId);
        contentViewStub.setLayoutInflater(inflater);

        contentViewStub.inflate();

        // The holder is chosen by the first bit matched, in the order 0x10, 0x100, 0x1000, tile,
        // with a retry holder otherwise. Example: 0x1000110 gets the user layout, text content and
        // a compound holder.
        if ((viewType & 0x10) == 0x10) {

          ViewGroup compoundView = (ViewGroup) inflater
              .inflate(R.layout.chat_compound_message_view, parent, false);

          ViewStub viewStub = compoundView.findViewById(R.id.vs_message);

          // The content view takes the stub's child index, which keeps the compound layout's child
          // order.
          int index = compoundView.indexOfChild(viewStub);

          compoundView.removeViewAt(index);
          compoundView.addView(contentView, index);

          holder = new CompoundChatMessageViewHolder(activity, compoundView,
              module, messageTheme);

        } else if ((viewType & 0x100) == 0x100) {

          holder = new ActionChatMessageViewHolder(contentView, module.createActionMessageTheme(activity));

        } else if ((viewType & 0x1000) == 0x1000) {
          holder = new SuggestionChatMessageViewHolder(contentView, module.createActionMessageTheme(activity));
        } else if (isTileFormat) {
          holder = new TileChatMessageViewHolder(contentView, module.createTileMessageTheme(activity));
        } else {
          holder = new RetryChatMessageViewHolder(contentView, messageTheme);
        }

      }
    }
    return holder;
  }

  /**
   * The message is found by id through ChatMessage.equals; an unknown message changes nothing.
   */
  public void removeMessage(ChatMessage message) {
    int i = messages.indexOf(message);
    if (i > -1) {
      messages.remove(i);
      notifyItemRemoved(i);
    }
  }

  /**
   * The new message takes the old header position: with 3 messages it lands at 3 and the header
   * moves to 4.
   */
  public void appendMessage(ChatMessage message) {
    int index = messages.size();
    messages.add(message);
    notifyItemInserted(index);
  }

  public void setHeaderVisible(boolean visible) {
    if (visible != headerVisible) {
      headerVisible = visible;
      notifyItemChanged(messages.size()); // Header is always the last item
    }
  }

  /**
   * The tag is set before binding because action taps read the message from it. The message's own
   * state is applied before subscribing, so data items can change it later.
   */
  private void applyMessageLayout(
      ChatMessageViewHolder holder, ChatMessage message,
      boolean isInSequence) {
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.contentLayout
        .getLayoutParams();
    // INVISIBLE keeps the avatar's space, so consecutive bubbles stay indented alike.
    if (isInSequence) {
      holder.thumbView.setVisibility(View.INVISIBLE);
      params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
    } else {
      // A new sender gets the theme's spacing as its top margin, from a theme the module creates
      // on each such bind.
      params.setMargins(params.leftMargin,
          module.createChatMessageTheme(holder.contentLayout.getContext()).getSpacing(),
          params.rightMargin, params.bottomMargin);
      holder.thumbView.setVisibility(View.VISIBLE);
      // The avatar resource shows until the image URI, if there is one, is loaded over it.
      holder.thumbView.setImageResource(message.getAvatarResId());
      Uri imageUri = message.getImageUri();
      if (imageUri != null) {
        ImageUtil.PopulateImageView.create(holder.thumbView, imageUri).load();
      }
    }

    holder.contentLayout.setLayoutParams(params);
    holder.contentLayout.setTag(message);
    holder.bindMessage(message);
    holder.applyState(message.getState());
    holder.subscribe(message.getData());
  }

  public interface OnActionListener {

    void onAction(ChatMessage chatMessage, Uri actionUri);
  }

  public interface OnSuggestionListener {

    void onSuggestion(ChatMessage message);
  }

  public interface OnMessageRetryListener {

    void onRetry(ChatMessage chatMessage);
  }

}

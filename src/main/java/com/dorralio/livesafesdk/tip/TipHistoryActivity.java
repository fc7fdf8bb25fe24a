/*
 * A screen listing the user's tips. It first shows the tips cached in TipTable and then the list
 * fetched through the SDK. The fetched list also replaces the cached rows. onCreate checks the
 * user, builds the list view, colors the title and then loads the data. Tapping a tip opens either
 * its chat or its broadcast details, depending on its type.
 */
package com.dorralio.livesafesdk.tip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.broadcast.BroadcastDetailsActivity;
import com.dorralio.livesafesdk.chat.ChatActivity;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.common.ThemedActivity;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TipHistoryActivity extends ThemedActivity implements TipAdapter.OnTipClickListener {

    TipAdapter tipAdapter;
    RecyclerView rvTips;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TipHistoryActivity.class);

        return intent;
    }

    /**
     * The cached list is read on the io scheduler and delivered on the main thread. The remote
     * fetch starts only after that delivery, so an error reading the cache is printed and no
     * remote fetch is made.
     */
    private void getTips() {
        // getAll() is evaluated on the io scheduler, because it is deferred inside the chain
        // rather than passed as an argument.
        Observable.fromCallable(new Callable<List<Tip>>() {
                    @Override
                    public List<Tip> call() throws Exception {
                        return TipTable.init(TipHistoryActivity.this).getAll();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Tip>>() {
                    @Override
                    public void call(List<Tip> tips) {
                        tipAdapter.setData(tips);
                        ZensaRixSDK.getInstance().getTips(new Result<List<Tip>>() {
                            @Override
                            public void call(final List<Tip> tips) {
                                // The remote list replaces the cached one that is on screen.
                                tipAdapter.setData(tips);

                                // Writes the fetched tips to TipTable on the io scheduler, so the
                                // next visit starts from this list. The returned Boolean is
                                // ignored.
                                Observable.fromCallable(new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        return TipTable.getInstance().bulkReplace(tips);
                                    }
                                })
                                        .subscribeOn(Schedulers.io())
                                        .subscribe();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        setContentView(R.layout.ls_tip_history_activity);

        rvTips = (RecyclerView) findViewById(R.id.rvTips);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvTips.setLayoutManager(layoutManager);

        // The divider follows the layout manager's orientation, so rows are separated along the
        // list's direction.
        rvTips.addItemDecoration(new DividerItemDecoration(rvTips.getContext(),
                layoutManager.getOrientation()));

        // The adapter must exist before getTips runs, because its callbacks call setData on it.
        tipAdapter = new TipAdapter(theme, this);
        tipAdapter.setOnTipClickListener(this);
        rvTips.setAdapter(tipAdapter);
    }

    @Override
    protected void customize() {
        Spannable title = new SpannableString(getString(R.string.activity_tip_history_title));
        // The span covers the whole title, from 0 to its length.
        title.setSpan(new ForegroundColorSpan(theme.getSecondaryColor()),
                0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view is built or any tip is loaded.
        Validate.userExists();

        initView();

        customize();

        getTips();
    }

    @Override
    public void onTipClicked(Tip tip) {
        // Broadcast-type tips open the broadcast details, all others open the chat
        if(tip.getType().getValue() != TipType.EVENT_TYPE_BROADCAST_MESSAGE &&
                tip.getType().getValue() != TipType.EVENT_TYPE_BROADCAST_CHECK_IN &&
                tip.getType().getValue() != TipType.EVENT_TYPE_BROADCAST_CHECK_IN_DRILL) {
            Intent tipDetailIntent = ChatActivity.createIntent(this, tip);
            startActivity(tipDetailIntent);
        } else {
            // Broadcast details take only the tip's server id, while the chat takes the whole tip.
            Intent broadcastDetailActivityIntent = BroadcastDetailsActivity.createIntent(this, tip.getId());
            startActivity(broadcastDetailActivityIntent);
        }
    }
}

/*
 * Fragment that shows one tab's game actions in a four-column grid and opens an action's page when
 * it is tapped. newInstance puts the tab into the arguments, onCreate reads it back, and
 * onViewCreated builds the adapter from its actions. After that, onGameTabUpdated swaps in a newer
 * copy of the same tab whenever the event bus delivers one. The adapter exists only once the view
 * has been created, so both the event handler and the click path depend on onViewCreated having
 * run first.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class GameActions_F extends Azimov_F{

    public static GameActions_F newInstance(GameTabActions gameTabActions) {
        GameActions_F fragment = new GameActions_F();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_ACTIONS", gameTabActions);
        fragment.setArguments(args);
        return fragment;
    }

    private GameTabActions tabActions;
    private GameActionRecyclerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabActions = getArguments().getParcelable("ARG_GAME_TAB_ACTIONS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_actions, container, false);
    }


    @Override
    public boolean shouldRegisterOnCreate()
    {
        return true;
    }

    @Subscribe
    public void onGameTabUpdated(OnGameTabUpdated evt) {
        // The adapter is created only in onViewCreated, so an update that arrives before there is
        // a view is ignored. The view then picks up whatever tabActions holds when it is built.
        if(getView() == null) return;

        // Tabs are matched by key, so only the tab this fragment shows is replaced. The cast
        // assumes a tab with the same key is still an actions tab.
        if(tabActions.getKey().equals(evt.getTab().getKey())) {
            tabActions = (GameTabActions)evt.getTab();
            // The whole item list is replaced, so the adapter redraws every cell rather than
            // working out individual changes.
            adapter.setItems(tabActions.getActions());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView actionsRecyclerView = view.findViewById(R.id.rv_game_actions_grid);
        // List の data を読み込む。
        adapter = new GameActionRecyclerAdapter(tabActions.getActions());
        adapter.setShowFooter(true);

        // 4 列の Grid に表示。
        actionsRecyclerView.setLayoutManager(new GridLayoutManager(getAppContext(), 4));
        actionsRecyclerView.setAdapter(adapter);

        // OnClickListener の登録。
        adapter.setOnActionClickListener(new GameActionRecyclerAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(GameAction action) {
                // The tapped action's key becomes the navigation serial, and the "/game_action"
                // route uses it to open that action.
                Nav nav = new Nav("/game_action");
                nav.setSerial(action.getKey());
                ReplaceInfoUtil.handleNav(nav);
            }
        });
    }
}

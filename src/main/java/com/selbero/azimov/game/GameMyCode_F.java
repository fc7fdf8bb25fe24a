/*
 * Shows the user's game code from a GameTabMyCode as both a QR image and plain text. newInstance
 * stores the tab in the arguments, onCreate reads it back, and onViewCreated binds both views.
 * When an OnGameTabUpdated event carries a tab with the same key, the stored tab is replaced and
 * both views are rebound.
 */
package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ImageUtil;

public class GameMyCode_F extends Azimov_F {

    /**
     * Read by both bind methods and replaced on matching update events.
     */
    private GameTabMyCode tab;

    /**
     * Bind the numeric code
     */
    private void bindNumericCode (View view) {
        TextView code = (TextView)view.findViewById(R.id.game_my_code_numeric_code);
        code.setText(tab.getCode());
    }

    /**
     * Bind the QR code
     */
    private void bindQrCode (View view) {
        ImageView qrCode = (ImageView)view.findViewById(R.id.game_my_code_qr_code);

        Theme.GetDimension dimensionResolver = Theme.GetDimension.of(Controller.getAppContext());
        dimensionResolver.setDefaultRes(R.dimen.game_my_code_qr_code_size);
        // One resolved dimension is used for both width and height, so the QR image is square.
        int size = dimensionResolver.asInt();

        Drawable qrCodeDrawable = ImageUtil.getQrCodeDrawable(tab.getCode(), size, size);
        // When getQrCodeDrawable returns null, the image is hidden instead of showing the previous
        // code.
        if (qrCodeDrawable != null) {
            qrCode.setImageDrawable(qrCodeDrawable);
            qrCode.setVisibility(View.VISIBLE);
        } else {
            qrCode.setVisibility(View.GONE);
        }
    }

    /**
     * Bind all the data
     */
    private void bindAll (View view) {
        bindQrCode(view);
        bindNumericCode(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments() returns null and this line throws.
        tab = (GameTabMyCode) getArguments().getParcelable("ARG_GAME_TAB_MY_CODE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_my_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindAll(view);
    }

    public static GameMyCode_F newInstance(GameTabMyCode tab) {
        GameMyCode_F instance = new GameMyCode_F();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_MY_CODE", tab);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public boolean shouldRegisterOnCreate() {
        return true;
    }

    @Subscribe
    public void onGameTabUpdated (OnGameTabUpdated update) {
        // Events can arrive while no view exists, either before onViewCreated or after the view is
        // destroyed, and binding needs the views.
        if (getView() == null) return;

        if (tab.getKey().equals(update.getTab().getKey())) {
            // should refresh data
            tab = (GameTabMyCode)update.getTab();
            bindAll(getView());
        }
    }
}

/*
 * Builds the login intro screen from the JSON object returned by
 * SEMANTICS.gameIntroInstructions(). Each object in its "instructions" array becomes an inflated
 * row with an optional icon and a text, added in order to a vertical container. The login button
 * takes its label from "login_button", or from a string resource when that key is absent. Tapping
 * the button starts attendee activation without registering a callback.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameIntroLogin_F extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_intro_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JSONObject gameSemantics = SEMANTICS.gameIntroInstructions();

        LinearLayout container = (LinearLayout)view.findViewById(R.id.game_login_instructions);

        // optJSONArray gives null when "instructions" is missing or not an array; then no rows are
        // added and only the button is set up.
        JSONArray instructions = gameSemantics.optJSONArray("instructions");
        if (instructions != null) {
            for (int index = 0; index < instructions.length(); index++) {
                JSONObject instruction = instructions.optJSONObject(index);
                // Non-object entries are skipped, but index still advances, so the top-margin rule
                // below follows the array position, not the number of rows added.
                if (instruction != null) {
                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.game_intro_login_instruction, container, false);

                    ImageView icon = (ImageView)item.findViewById(R.id.game_intro_login_instruction_icon);
                    String iconUrl = instruction.optString("icon_url");
                    // optString returns an empty string for a missing "icon_url", so a missing or
                    // empty URL hides the icon instead of showing a placeholder.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        ImageUtil.PopulateImageView populator = ImageUtil.PopulateImageView.of(icon, iconUrl);
                        populator.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC);
                        populator.load();
                    } else {
                        icon.setVisibility(View.GONE);
                    }

                    TextView text = (TextView)item.findViewById(R.id.game_intro_login_instruction_text);
                    text.setText(instruction.optString("text"));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the row at array index 0 on a tablet gets a 150-pixel top margin; every
                    // other case gets 50. For example, index 0 on a phone gives 50, index 0 on a
                    // tablet gives 150, and index 2 on a tablet gives 50. The bottom margin is
                    // always 50.
                    params.setMargins(0, index == 0 && Util.isTablet() ? 150 : 50, 0, 50);

                    container.addView(item, params);
                }
            }
        }

        Button login = (Button)view.findViewById(R.id.game_login_btn);
        login.setText(gameSemantics.optString("login_button", getString(R.string.game_login_btn)));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting null to the listener type selects the activate overload that takes an
                // OnAttendeeActivatedListener, with no callback attached.
                AttendeeApi.getInstance().activate(getActivity(), (AttendeeApi.OnAttendeeActivatedListener) null);
            }
        });
    }

}

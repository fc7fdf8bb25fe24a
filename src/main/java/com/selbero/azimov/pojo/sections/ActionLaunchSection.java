package com.selbero.azimov.pojo.sections;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;

/**
 * This section shows an action that launches another app, or its store page
 * when the app is not installed. Has a title and an optional image.
 */
public class ActionLaunchSection extends DetailsSectionImpl {

    /**
     * Stays "" when the options lack package_name, because optString returns "" for a missing key.
     */
    private String packageName = "";
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openApp();
        }
    };
    private final String title;

    public ActionLaunchSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);

        packageName = styleOptions.optString("package_name");
        title = styleOptions.optString("title");
    }

    protected void openApp() {

        PackageManager packageManager = Controller.getAppContext()
                .getPackageManager();
        // Returns null when the package is not installed or has no launcher activity, which sends
        // control to the store-page branch.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                // Required because startActivity is called on the application context rather than
                // on an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Controller.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Controller.getAppContext().startActivity(intent);
            }
        } else {
            // Marks the intent as a launcher start, so the target app opens as if started from its
            // launcher icon.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Controller.getAppContext().startActivity(intent);
        }

    }

    @Override
    protected View createSectionView(ViewGroup container) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.section_action_launch, container, false);
        // The whole row is the click target, not only the title or icon.
        view.setOnClickListener(clickListener);

        TextView txtTitle = (TextView) view.findViewById(R.id.txt_name);
        txtTitle.setText(title);
        // Registering the title lets the base createView style it when grouping is applied.
        addTitleView(txtTitle);

        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);

        // The icon is shown only when a thumb-android option exists; otherwise the image view
        // keeps its layout-defined visibility.
        if (styleOptions != null && styleOptions.has("thumb-android")) {
            imgIcon.setImageDrawable(Theme.loadDrawable(styleOptions.optString("thumb-android"), true));
            imgIcon.setVisibility(View.VISIBLE);
        }

        return view;
    }

}

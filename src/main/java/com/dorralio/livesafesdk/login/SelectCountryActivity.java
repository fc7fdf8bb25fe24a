/*
 * Shows the sorted country list and hands the tapped Country back to its caller. onCountryClicked
 * stores the country in the result intent under COUNTRY_EXTRA with RESULT_OK and finishes.
 * getCountry reads it back from that result intent.
 */
package com.dorralio.livesafesdk.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.common.Country;
import com.dorralio.livesafesdk.common.ThemedActivity;

public class SelectCountryActivity extends ThemedActivity implements CountryCodeAdapter.CountryListener{

    private static final String COUNTRY_EXTRA = "countryExtra";

    /**
     * Country must be Parcelable to be read this way. If the intent has no COUNTRY_EXTRA, this
     * returns null.
     */
    public static Country getCountry(final Intent intent) {
        return intent.getParcelableExtra(COUNTRY_EXTRA);
    }

    @Override
    public void onCountryClicked(final Country country) {
        Intent intent = new Intent();
        intent.putExtra(COUNTRY_EXTRA, country);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_select_country);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.countriesRecyclerView);
        // The activity acts as both the Context for reading the asset and the listener for taps.
        recyclerView.setAdapter(new CountryCodeAdapter(this, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void customize() {
    }
}

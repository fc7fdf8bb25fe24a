/*
 * Loads a country list from the "countries.json" asset with Gson, sorts it by name and shows each
 * country as a row with its name and phone code. Tapping a row passes that Country to the listener
 * given to the constructor. The list is read and sorted once, in the constructor, so it stays
 * fixed for the adapter's whole life.
 */
package com.dorralio.livesafesdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.common.Country;
import com.dorralio.livesafesdk.utils.Assets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder> {

    interface CountryListener {
        void onCountryClicked(Country country);
    }

    private ArrayList<Country> countries;
    private CountryListener countryListener;

    public CountryCodeAdapter(Context context, CountryListener listener) {
        countryListener = listener;
        String file = Assets.readFile(context, "countries.json");

        Type listType = new TypeToken<List<Country>>(){}.getType();
        countries = new Gson().fromJson(file, listType);
        // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive. For
        // example, "Zambia" would come before "algeria".
        Collections.sort(countries, new AlphaCountrySort());
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the item id. This is stable only because the list is never
        // changed after construction.
        return position;
    }

    @Override
    public int getItemCount() {
        return  (null != countries ? countries.size() : 0);
    }

    public class AlphaCountrySort implements Comparator<Country> {

        @Override
        public int compare(final Country lhs, final Country rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Country country = countries.get(position);
        holder.tvCountry.setText(country.getName());
        holder.tvCode.setText(country.getPhoneCode());
        // Each bind sets a new click listener that captures this row's country. A recycled holder
        // therefore always reports the country it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                countryListener.onCountryClicked(country);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed so
        // the row's XML layout params are still applied.
        View contactView = inflater.inflate(R.layout.ls_item_country,
                parent, false);

        return new ViewHolder(contactView);
    }

    /**
     * Caches the two TextViews so that onBindViewHolder does not call findViewById for every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCountry;
        private TextView tvCode;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvCountry = (TextView) itemView.findViewById(R.id.tvCountry);
            tvCode = (TextView) itemView.findViewById(R.id.tvCode);
        }
    }
}

/*
 * Supplies the pager with one fresh IntroFragment per intro in the current list; an unset list
 * counts as zero pages.
 */
package com.pritelor.screen.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.model.Intro;

import java.util.List;

/**
 * Provides an {@link IntroFragment} for each intro
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    private List<Intro> intros;

    public IntroPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return (intros == null ? 0 : intros.size());
    }

    @Override
    public Fragment getItem(final int position) {
        return intros != null ? IntroFragment.newInstance(intros.get(position)) : null;
    }

    public Intro getIntro(int position){
        // Returns null for a missing list or a position past the end, which IntroPagerFragment
        // treats as the end of the intros.
        return intros != null && position < intros.size() ? intros.get(position) : null;
    }

    public void setIntros(final List<Intro> intros) {
        this.intros = intros;

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE makes the ViewPager discard and rebuild every page after
        // notifyDataSetChanged, so a new list in setIntros replaces all shown fragments.
        return POSITION_NONE;
    }
}

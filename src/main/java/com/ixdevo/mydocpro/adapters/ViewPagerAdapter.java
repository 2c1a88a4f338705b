/*
 * Pairs fragments with tab titles for a ViewPager. addFragment appends to both lists together, so
 * one index gives a page and its title. The page count is the number of fragments added. Fragments
 * must be added before the pager asks for pages.
 */
package com.ixdevo.mydocpro.adapters;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final List<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    public void addFragment(androidx.fragment.app.Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return this.titles.get(i);
    }
}

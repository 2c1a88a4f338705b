package com.ixdevo.mydocpro.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by two parallel lists. addFragment appends to both, so index i is always a
 * fragment together with its title.
 */
public class ViewPagerAdapter extends b.l.a.m {
    private final List<b.l.a.d_2> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(b.l.a.i_2 fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int a() {
        return this.fragments.size();
    }

    @Override
    public b.l.a.d_2 c(int i) {
        return this.fragments.get(i);
    }

    public void addFragment(b.l.a.d_2 fragment, String str) {
        this.fragments.add(fragment);
        this.titles.add(str);
    }

    @Override
    public CharSequence a(int i) {
        return this.titles.get(i);
    }
}

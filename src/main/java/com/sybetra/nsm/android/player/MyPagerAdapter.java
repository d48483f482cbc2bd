/*
 * Keeps two parallel lists, fragment classes and their argument bundles, that add always grows
 * together. So one position indexes the same page in both lists.
 */
package com.sybetra.nsm.android.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages made from fragment classes and their arguments, in the order they are added; each page
 * is titled by its arguments' "name".
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final ArrayList<Class<? extends Fragment>> classes = new ArrayList<Class<? extends Fragment>>();
    private final ArrayList<Bundle> arguments = new ArrayList<Bundle>();

    public MyPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public void add(Class<? extends Fragment> fragment, Bundle args) {
        classes.add(fragment);
        arguments.add(args);
        // Tells the ViewPager at once that the page count changed, so pages added after the pager
        // is set up still appear.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds the fragment by class name, with the bundle as its arguments.
        // FragmentPagerAdapter calls this only when it keeps no fragment for that position.
        return Fragment.instantiate(context, classes.get(position).getName(),
                arguments.get(position));
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A bundle without a name entry gives a null title.
        return arguments.get(position).getString("name");
    }
}

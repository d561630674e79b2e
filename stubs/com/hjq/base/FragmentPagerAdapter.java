/* Stand-in for the base module of the hjq Android template (com.hjq.base), which was never published: a list-backed ViewPager adapter of fragments. */
package com.hjq.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the fragments added with {@link #addFragment}; only the shown page is resumed.
 */
public class FragmentPagerAdapter<F extends Fragment> extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<F> mFragments = new ArrayList<>();

    public FragmentPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(F fragment) {
        mFragments.add(fragment);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public F getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /** Position of the first fragment of this class, or -1 (also for null). */
    public int getFragmentIndex(Class<? extends F> fragmentClass) {
        if (fragmentClass == null) {
            return -1;
        }
        for (int i = 0; i < mFragments.size(); i++) {
            if (fragmentClass == mFragments.get(i).getClass()) {
                return i;
            }
        }
        return -1;
    }
}

package com.telmera.homework;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.fragment.MineFragment;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * The mine tab of MainActivity and its menu rows (FAQ, share, feedback, call).
 */
public abstract class MineTestBase extends AppTestBase {

    protected MainActivity main;

    /** MainActivity, switched to the mine tab. */
    @Before
    public void openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        waitUntil(() -> true);
    }

    /** The mine tab's menu list. */
    protected RecyclerView menu() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no mine tab");
    }

    /** Taps a menu row. */
    protected void tapRow(int position) {
        menu().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_rootView).performClick();
    }
}

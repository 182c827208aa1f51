/*
 * Legislation menu with two swipeable tabs. setupViewPager gives the pager a fragment adapter
 * holding two TabFragment instances, each told which string-array menu to list. setupWithViewPager
 * then links the TabLayout to the pager, so selecting a tab and swiping a page stay in sync.
 */
package pelrano.drpcivehun;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class LegistlatieMeniuActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private SectionsPageAdapter mSectionsPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legistlatie_meniu);

        mSectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        setupViewPager(mViewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

    }

    // Add Fragments to Tabs
    private void setupViewPager(ViewPager viewPager) {
        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());
        // Tab order follows the order of the addFragment calls: road code first, regulation
        // second.
        adapter.addFragment(TabFragment.newInstance("codulRutierMeniu"), getString(R.string.codRutier));
        adapter.addFragment(TabFragment.newInstance("regulamentRutierMeniu"), getString(R.string.regulamentRutier));
        viewPager.setAdapter(adapter);

    }


}

/*
 * Builds a tabbed pager. The page count and titles come from the theme_tabs string array, each
 * page's fragment is created by position, and the tab strip is linked to the pager. The pager then
 * opens on the tab named by the select_tab extra.
 */
package mas.passcode.secretlock;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import mas.passcode.secretlock.fragment.AbstractFragment;
import mas.passcode.secretlock.fragment.AllFragment;
import mas.passcode.secretlock.fragment.HolidayFragment;
import mas.passcode.secretlock.fragment.LoveFragment;
import mas.passcode.secretlock.fragment.OthersFragment;
import mas.passcode.secretlock.fragment.ReligionFragment;
import mas.passcode.secretlock.fragment.SeasonFragment;
import mas.passcode.secretlock.fragment.SportFragment;

/**
 * The theme catalogue: one tab per category, in the order of the select_tab values the code sends
 * (0 all, 1 love, 2 abstract, 3 season, 4 holiday, 5 religion, 6 sport, 7 others).
 */
public class Mas_SetThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mas_set_theme_activity);
        final String[] titles = getResources().getStringArray(R.array.theme_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it has created in the fragment manager and
        // calls getItem only for positions it has not created yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 1 to 7 map to the category fragments. Position 0 and any position
                // beyond 7 fall to default and get an AllFragment, so titles past the eighth would
                // repeat the all page.
                switch (position) {
                    case 1:
                        return new LoveFragment();
                    case 2:
                        return new AbstractFragment();
                    case 3:
                        return new SeasonFragment();
                    case 4:
                        return new HolidayFragment();
                    case 5:
                        return new ReligionFragment();
                    case 6:
                        return new SportFragment();
                    case 7:
                        return new OthersFragment();
                    default:
                        return new AllFragment();
                }
            }

            @Override
            public int getCount() {
                // The count follows the resource array, not the switch: eight titles give
                // positions 0 to 7.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // A select_tab of 3 opens the season page; ViewPager clamps a value outside the page range
        // to the first or last page.
        pager.setCurrentItem(getIntent().getIntExtra("select_tab", 0));
    }
}

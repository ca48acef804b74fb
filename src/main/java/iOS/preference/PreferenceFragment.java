/*
 * Abstract fragment that turns an inflated preference screen into on-screen lists. Each top-level
 * PreferenceCategory becomes an optional title TextView followed by an AdapterListLayout whose
 * ItemAdapter holds the category's children. Row clicks go to an ItemClickHandler, and
 * shared-preference changes go to a PreferenceChangeHandler that is registered in onCreate and
 * unregistered in onDestroy. setPreferencesResource must run after onCreate, because it needs the
 * manager, the content layout and the row view factory created there. removePreferenceByKey takes
 * one preference out of both the screen model and its list adapter.
 */
package iOS.preference;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import iOS.widget.AdapterListLayout;
import iOS.widget.OnAdapterItemClickListener;
import iOS.widget.TextView;
import iOS.widget.list.ItemAdapter;
import iOS.widget.list.item.CompositeViewType;
import iOS.widget.list.item.FooterImageViewType;
import iOS.widget.list.item.FooterTextViewType;
import iOS.widget.list.item.SwitchViewType;
import iOS.widget.list.item.TextViewType;

import net.norteza.R;

import java.util.Vector;

public abstract class PreferenceFragment extends PreferenceContentFragment
{
    /*---------------------------------------------------------------------------------------------
     * Fields
     *-------------------------------------------------------------------------------------------*/
    private Handler handler = new Handler();
    private OnAdapterItemClickListener itemClickHandler = new ItemClickHandler(this);
    private CompositeViewType adapterFactory;
    
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new PreferenceChangeHandler(this);
    
    /*---------------------------------------------------------------------------------------------
     * Lifecycle
     *-------------------------------------------------------------------------------------------*/    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, because only then does the base class's manager exist.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // One factory of row view types, built once here and handed to every category's
        // ItemAdapter in buildCategories.
        adapterFactory = new TextViewType()
                .addChild(new SwitchViewType())
                .addChild(new FooterImageViewType())
                .addChild(new FooterTextViewType());
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy while the manager is still reachable, so the handler
        // stops receiving changes for a destroyed fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }

    /**
     * Each call appends a new set of title and list views to the content layout, because
     * buildCategories never removes views added earlier.
     */
    public void setPreferencesResource(int resId)
    {
        PreferenceScreenManager manager = getPreferenceManager();
        manager.inflate(resId);
        
        buildCategories();
    }

    private void buildCategories() 
    {
        // The dp sizes are converted to whole pixels for this display. For example, at density 2.0
        // the 1, 7, 9 and 10 dp values become 2, 14, 18 and 20 pixels.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int textShadowYPixels = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, dm));
        int margin = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7.0f, dm));
        int categoryTitlePadding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 9.0f, dm));
        int groupMargin = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10.0f, dm));
        
        PreferenceScreen screen = getPreferenceManager().getScreen();
        LinearLayout content = getContentView();
        int preferencesCount = screen.getPreferenceCount();
        // Only direct children that are PreferenceCategory get views; any other top-level
        // preference on the screen is skipped.
        for (int i = 0; i < preferencesCount; i++) {
            Preference preference = screen.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory)preference;
                
                String title = category.getTitle();
                // A null or empty title gets no header view.
                if (title != null && title.length() != 0) {
                    TextView titleView = new TextView(getActivity());
                    titleView.setText(title);
                    titleView.setTextAppearance(getActivity(), R.style.PreferenceCategoryTitleTextAppearance);
                    titleView.setShadowLayer(1.0f, 0.0f, textShadowYPixels, Color.WHITE);
                    titleView.setPadding(categoryTitlePadding, 0, 0, 0);
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    titleParams.topMargin = groupMargin;
                    titleParams.bottomMargin = 0;
                    content.addView(titleView, titleParams);
                }
                
                AdapterListLayout listView = new AdapterListLayout(getActivity());
                listView.setBorderStyle(2);
                listView.setBackgroundColor(0xfff7f7f7);
                listView.setOnItemClickListener(itemClickHandler);
                
                Vector<Object> items = new Vector<Object>();
                int categoryPreferenceCount = category.getPreferenceCount();
                for (int j = 0; j < categoryPreferenceCount; j++)
                    items.add(category.getPreference(j));
                
                ItemAdapter adapter = new ItemAdapter(getActivity(), items, adapterFactory);
                listView.setAdapter(adapter);
                
                // The category keeps its adapter and list so PreferenceChangeHandler can later
                // refresh its rows through category.adapter.
                category.adapter = adapter;
                category.listView = listView;
                
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // With no title above it, the list carries the full 10 dp group margin itself.
                // After a title, which already has that margin, the list uses the smaller 7 dp
                // margin.
                lp.topMargin = (title == null || title.length() == 0) ? groupMargin : margin;
                lp.bottomMargin = groupMargin;
                
                content.addView(listView, lp);
            }
        }
    }

    @Override
    public void onResume() {
        // ResumeTask is posted after super.onResume and runs 50 ms later on the looper of the
        // thread that constructed this fragment, since the Handler field was created then.
        super.onResume();

        // run deferred work shortly after resuming
        handler.postDelayed(new ResumeTask(this), 50);
    }


    /*---------------------------------------------------------------------------------------------
     * Public interface
     *-------------------------------------------------------------------------------------------*/
    public void removePreferenceByKey(CharSequence key)
    {
        // Scans the list views in the content layout rather than the screen model, so only
        // preferences shown in a category list can be removed. The first match by key wins and
        // ends the search.
        LinearLayout content = getContentView();
        PreferenceScreenManager manager = getPreferenceManager();
        int childrenCount = content.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View view = content.getChildAt(i);
            if (view instanceof AdapterListLayout) {
                ItemAdapter adapter = (ItemAdapter)((AdapterListLayout)view).getAdapter();
                int itemCount = adapter.getCount();
                for (int j = 0; j < itemCount; j++) {
                    Preference p = (Preference)adapter.getItem(j);
                    if (key.equals(p.key)) {
                        manager.getScreen().removePreference(p);
                        // The model entry goes first and the adapter row second; both refer to the
                        // same Preference object.
                        adapter.remove(p);
                        return;
                    }
                }
            }
        }
    }
}

/*
 * Builds the home screen as a tab host with three tabs, each showing an embedded activity:
 * transfer search, line search and station search. The saved theme is applied before the layout is
 * inflated. The tabs are then added in order, so their string ids "0", "1" and "2" equal their
 * positions in the tab widget. On each tab change the indicator titles are recoloured from theme
 * attributes. Activity results that reach this host are passed on to the embedded activity of the
 * current tab.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fendavik.hfbussecond.util.CustomTabHost;
import com.fendavik.hfbussecond.util.OnTabActivityResultListener;

public class BusSearchMainActivity extends TabActivity implements
        OnClickListener, OnTabChangeListener {

    /**
     * Cast from the standard tab host id, so the layout must use CustomTabHost at that id.
     */
    private CustomTabHost tabHost;
    private Button refreshButton;
    private TabWidget tabWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it; -1 means no theme was saved, and the manifest default stays.
        SharedPreferences settings = getSharedPreferences("THEME", MODE_PRIVATE);
        int theme = settings.getInt("CURRENT_THEME", -1);

        if (theme != -1) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabHost = (CustomTabHost) findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabHost.setOnTabChangedListener(this);

        // Creation order fixes tab positions, and onTabChanged relies on this: the tab with id n
        // must be child n of the widget.
        createTab1();

        createTab2();

        createTab3();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }

    }

    public void createTab1() {

        // The spec id doubles as an index, because onTabChanged parses it back to an int. Each
        // indicator is a fresh inflation of tab_indicator, and its title view carries the label.
        TabSpec tspec = tabHost.newTabSpec("0");
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.tab_indicator, null);
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText("换乘查询");
        Intent intent = new Intent(this, ChangeLineActivity.class);
        tspec.setIndicator(view).setContent(intent);
        tabHost.addTab(tspec);
    }

    private void createTab2() {

        TabSpec tspec = tabHost.newTabSpec("1");
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.tab_indicator, null);
        ((TextView) view.findViewById(R.id.title)).setText("线路查询");
        tspec.setIndicator(view).setContent(
                new Intent(this, LineSearchActivity.class));
        tabHost.addTab(tspec);
    }

    private void createTab3() {

        TabSpec tspec = tabHost.newTabSpec("2");
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.tab_indicator, null);
        ((TextView) view.findViewById(R.id.title)).setText("站点查询");
        tspec.setIndicator(view).setContent(
                new Intent(this, StationSearchActivity.class));
        tabHost.addTab(tspec);
    }

    @Override
    public void onTabChanged(String tabId) {

        // This works only because the ids given in createTab1 to createTab3 are numeric and match
        // child positions; a non-numeric id would throw NumberFormatException.
        int tabID = Integer.parseInt(tabId);

        TypedValue color = new TypedValue();

        // Both colours are resolved from theme attributes to resource ids, so they follow
        // whichever theme onCreate applied.
        this.getTheme().resolveAttribute(R.attr.home_tab_text, color, true);
        TypedValue color_selected = new TypedValue();

        this.getTheme().resolveAttribute(R.attr.home_tab_text_selected, color_selected, true);

        // Example: switching to tab "1" gives the middle indicator the selected colour and the
        // first and third indicators the normal one.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            if (i == tabID) {
                TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(R.id.title);
                tv.setTextColor(getResources().getColor(color_selected.resourceId));
            } else {
                TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(R.id.title);
                tv.setTextColor(getResources().getColor(color.resourceId));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finds the embedded activity currently shown. It receives the result only if it
        // implements OnTabActivityResultListener, and the base class is called in either case.
        Activity subActivity = this.getLocalActivityManager()
                .getCurrentActivity();

        if (subActivity instanceof OnTabActivityResultListener) {
            OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;

            listener.onTabActivityResult(requestCode, resultCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}

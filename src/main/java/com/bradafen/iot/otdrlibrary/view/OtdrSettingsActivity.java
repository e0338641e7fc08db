/*
 * Hosts the OTDR test-parameter screen as a tab bar over a set of fragments, one per tab, all
 * added to one container and shown one at a time. onCreate reads the "mode" extra first, because
 * mode decides the tab labels, icons and fragment classes that initTab builds as parallel arrays
 * indexed by tab position. Each tab switch hides every fragment and shows the current one. Footer
 * buttons reset the current tab to defaults, leave, or start a test. Leaving and starting both
 * finish with a "startFlag" extra telling the caller which happened, and on leaving the per-tab
 * change flags choose the result code.
 */
package com.bradafen.iot.otdrlibrary.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.bradafen.iot.otdrlibrary.view.controls.NImageButton;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTMode;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTSettingsExtensionsHandler;
import com.bradafen.iot.otdrlibrary.view.fragments.OtdrSettingsTab0;
import com.bradafen.iot.otdrlibrary.view.fragments.OtdrSettingsTab1;
import com.norlevan.android.utils.controls.NTabControl;

/**
 * 测试参数选取窗口
 */
public class OtdrSettingsActivity extends NActivity implements NTabControl.NTabControlChangedListener {

    protected NTabControl mTabHost;
    protected FrameLayout mTabHostView;

    protected NImageButton footerBtn0;
    protected NImageButton footerBtn1;
    protected NImageButton footerBtn2;

    protected FragmentManager fragmentManager;
    /**
     * Indexed by tab position, in the order returned by getFragment; filled by initTab.
     */
    protected NFragment[] fragments;
    /**
     * One flag per tab, set through changed() and read by back() to choose the result code.
     */
    protected boolean[] changeFlagArray;

    protected NOTMode mode;

    /**
     * Handed to each tab fragment when initTab creates it, so the fragments only receive the value
     * held when onCreate runs; back() also uses it to save decision-condition settings.
     */
    protected NOTSettingsExtensionsHandler notSettingsExtensionsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otdr_settings);
        mTabHost = (NTabControl) findViewById(R.id.main_tab);
        mTabHostView = (FrameLayout) findViewById(R.id.main_view);

        fragmentManager = getSupportFragmentManager();

        footerBtn0 = (NImageButton) findViewById(R.id.footerBtn0);
        footerBtn1 = (NImageButton) findViewById(R.id.footerBtn1);
        footerBtn2 = (NImageButton) findViewById(R.id.footerBtn2);
        footerBtn0.setOnClickListener(this);
        footerBtn1.setOnClickListener(this);
        footerBtn2.setOnClickListener(this);

        // readParameter must run before initTab: every tab getter branches on mode, and with a
        // null mode they all fall through to the single-tab layout.
        readParameter();
        initTab();

        mTabHost.setCurrentTab(0);
    }

    @Override
    public void onNTabChanged(int tabID) {
        // Rebuilds every tab's look on each change. The current tab gets the select colour, its
        // light icon and its fragment shown, and all others get black with the normal icon. Hiding
        // all fragments first means only one stays visible after commit.
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        int[] tabsImg = getTabsImg();
        int[] tabsImgLight = getTabsImgLight();
        hideFragments(mTransaction);
        for (int index = 0; index < mTabHost.size(); index++) {
            View view = mTabHost.getTab(index);
            TextView tv = view.findViewById(R.id.foot_tv);
            ImageView iv = view.findViewById(R.id.foot_iv);
            if (index == mTabHost.getCurrentTab()) {
                view.setBackgroundColor(getResources().getColor(R.color.colorSelect));
                iv.setImageResource(tabsImgLight[index]);
                mTransaction.show(fragments[index]);
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                iv.setImageResource(tabsImg[index]);
            }
        }
        mTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = NImageButton.getId(view);
        if (id == R.id.footerBtn0) {
            setDefaultValue();
        } else if (id == R.id.footerBtn1) {
            back();
        } else if (id == R.id.footerBtn2) {
            startTest();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through back(), so the result code and the
        // decision-condition save happen exactly as with the footer button.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void readParameter() {
        Intent mIntent = getIntent();
        Bundle mData = mIntent.getExtras();
        // The intent must carry an extras Bundle with an int "mode"; it is mapped to NOTMode,
        // which picks one or two tabs.
        mode = NOTMode.valueOf(mData.getInt("mode"));
    }

    protected void initTab() {
        String[] tabsTxt = getTabsTxt();
        int[] tabsImg = getTabsImg();
        // Labels, icons and classes are parallel arrays: the loop runs over the label count and
        // indexes the others with it, so all getters must return the same length for a given mode.
        Class[] clsFragment = getFragment();
        View localView;
        fragments = new NFragment[clsFragment.length];
        changeFlagArray = new boolean[tabsTxt.length];
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        try {
            for (int index = 0; index < tabsTxt.length; index++) {
                // The class simple name is both the fragment tag and the tab tag; setDefaultValue
                // later looks fragments up by this tag.
                String tag = clsFragment[index].getSimpleName();
                NFragment fragment = null;

                if (clsFragment[index].getSimpleName().equals(OtdrSettingsTab0.class.getSimpleName())) {
                    fragment = new OtdrSettingsTab0();
                    ((OtdrSettingsTab0)fragment).setNotSettingsExtensionsHandler(notSettingsExtensionsHandler);
                } else if (clsFragment[index].getSimpleName().equals(OtdrSettingsTab1.class.getSimpleName())) {
                    fragment = new OtdrSettingsTab1();
                    ((OtdrSettingsTab1)fragment).setNotSettingsExtensionsHandler(notSettingsExtensionsHandler);
                } else {
                    // A class other than the two known tab types gets neither a fragment nor a tab
                    // button.
                    continue;
                }

                fragments[index] = fragment;
                mTransaction.add(R.id.main_view, fragment, tag);
                // 设置Tab按钮和Tab所加载的Fragment
                localView = mTabHost.addTab(R.layout.foot_item, tag);
                TextView tv = localView.findViewById(R.id.foot_tv);
                tv.setText(tabsTxt[index]);
                ImageView iv = localView.findViewById(R.id.foot_iv);
                iv.setImageResource(tabsImg[index]);
                // Only the last tab hides its right-hand border, so no divider follows the final
                // tab.
                if (index == (tabsTxt.length - 1)) {
                    FrameLayout border = localView.findViewById(R.id.foot_border_right);
                    border.setVisibility(View.INVISIBLE);
                }
                localView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            }
            // All adds go in one transaction; if an exception is thrown before this commit,
            // nothing is attached and the error is only logged.
            mTransaction.commit();
            mTabHost.setNTabControlChangedListener(this);
            mTabHost.setCurrentTab(0);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    protected void hideFragments(FragmentTransaction transaction) {
        if (fragments == null || fragments.length == 0) {
            return;
        }
        for (int i = 0; i < fragments.length; i++) {
            transaction.hide(fragments[i]);
        }
    }

    protected NFragment getCurrentFragment() {
        if (fragments == null || fragments.length == 0) {
            return null;
        }

        int currentIndex = mTabHost.getCurrentTab();
        // Guards against no selection or an index past the created fragments; both give null.
        if (currentIndex < 0 || currentIndex >= fragments.length)
            return null;

        return fragments[currentIndex];
    }

    public String[] getTabsTxt() {
        // AutoOT, EventMap and RemoteControl get a second tab for decision-condition parameters.
        // Every other mode, including a null mode, shows only the test-parameter tab.
        if (mode == NOTMode.AutoOT || mode == NOTMode.EventMap || mode == NOTMode.RemoteControl) {
            return new String[]{
                    getResources().getString(R.string.otdr_settings_head_test_parameter),
                    getResources().getString(R.string.otdr_settings_head_decision_condition_parameter)
            };
        }
        return new String[]{
                getResources().getString(R.string.otdr_settings_head_test_parameter)
        };
    }

    public Class[] getFragment() {
        if (mode == NOTMode.AutoOT || mode == NOTMode.EventMap || mode == NOTMode.RemoteControl) {
            return new Class[]{OtdrSettingsTab0.class, OtdrSettingsTab1.class};
        }
        return new Class[]{OtdrSettingsTab0.class};
    }

    public int[] getTabsImg() {
        if (mode == NOTMode.AutoOT || mode == NOTMode.EventMap || mode == NOTMode.RemoteControl) {
            return new int[]{R.drawable.ic_measurement_parameter, R.drawable.ic_decision};
        }
        return new int[]{R.drawable.ic_measurement_parameter};
    }

    public int[] getTabsImgLight() {
        if (mode == NOTMode.AutoOT || mode == NOTMode.EventMap || mode == NOTMode.RemoteControl) {
            return new int[]{R.drawable.ic_measurement_parameter, R.drawable.ic_decision};
        }
        return new int[]{R.drawable.ic_measurement_parameter};
    }

    protected void setDefaultValue() {
        String currentTabTag = mTabHost.getCurrentTabTag();
        // The cast is chosen by tab position: tab 0 is OtdrSettingsTab0 and tab 1 is
        // OtdrSettingsTab1, matching the order in getFragment.
        if (mTabHost.getCurrentTab() == 0) {

            OtdrSettingsTab0 fragment = (OtdrSettingsTab0) fragmentManager.findFragmentByTag(currentTabTag);
            fragment.resetDefault();
        } else if (mTabHost.getCurrentTab() == 1) {
            OtdrSettingsTab1 fragment = (OtdrSettingsTab1) fragmentManager.findFragmentByTag(currentTabTag);
            fragment.resetDefault();
        }
    }

    protected void back() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // startFlag 0 tells the caller that no test should start.
        bundle.putInt("startFlag", 0);
        intent.putExtras(bundle);

        // Result code 0 means some tab changed, and 1 means nothing changed. When tab 1 changed,
        // the handler is asked to save decision-condition settings. A nonzero return is only
        // logged, and the screen still closes.
        if (changed(0) || changed(1)) {
            if (changed(0)) {
            }
            if (changed(1)) {
                if (notSettingsExtensionsHandler != null) {
                    int retVal = notSettingsExtensionsHandler.onSaveDecisionConditionConfig();
                    if (retVal != 0) {
                        log.debug("call onSaveDecisionConditionConfig fail,%d", retVal);
                    }
                }
            }
            setResult(0, intent);
        } else {
            setResult(1, intent);
        }
        finish();
    }

    // 点击启动测试执行的方法:
    protected void startTest() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // startFlag 1 asks the caller to start a test; the result code is 0 whether or not
        // anything changed.
        bundle.putInt("startFlag", 1);
        intent.putExtras(bundle);
        setResult(0, intent);
        finish();
    }

    protected boolean changed(int index) {
        // Out-of-range indexes read as unchanged. For example, in a one-tab mode changeFlagArray
        // has length 1, so changed(1) returns false.
        if (index >= 0 && changeFlagArray.length > index) {
            return changeFlagArray[index];
        }
        return false;
    }

    public void changed() {
        // Marks the tab currently shown as changed; the current tab index must lie within
        // changeFlagArray.
        changeFlagArray[mTabHost.getCurrentTab()] = true;
    }

    public NOTMode getMode() {
        return mode;
    }

    public void setNotSettingsExtensionsHandler(NOTSettingsExtensionsHandler notSettingsExtensionsHandler) {
        this.notSettingsExtensionsHandler = notSettingsExtensionsHandler;
    }
}

package com.hyphenate.easeim.section.base;

import android.view.View;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * The IM screens' base: the app's screen base plus how the page sits under the status bar.
 */
public abstract class BaseActivity extends com.milavel.base.basic.BaseActivity {

    /** Lets the content start below the status bar (true) or under it (false). */
    protected void setFitSystemForTheme(boolean fitSystemForTheme) {
        View content = findViewById(android.R.id.content);
        if (content != null) content.setFitsSystemWindows(fitSystemForTheme);
        if (fitSystemForTheme) QMUIStatusBarHelper.setStatusBarLightMode(this);
    }
}

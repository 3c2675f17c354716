/*
 * Runs a fixed order of overridable setup hooks right after the base onCreate: system fit, intent,
 * views, listeners, then data. Subclasses override only the steps they need, and each step can use
 * what the earlier ones prepared.
 */
package com.hyphenate.easeim.section.base;

import android.content.Intent;
import android.os.Bundle;

public abstract class BaseInitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemFit();
        initIntent(getIntent());
        initView(savedInstanceState);
        initListener();
        initHXData();
    }

    /**
     * init system bar status
     */
    protected void initSystemFit() {
        setFitSystemForTheme(true);
    }

    protected void initIntent(Intent intent) {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    protected void initListener() {
    }

    protected void initHXData() {

    }
}

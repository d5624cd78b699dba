/*
 * An about screen on the MyBaseActivity template: it supplies the layout and the analytics page
 * tag and needs no data step. In initView it wires the back button to finish and shows the app
 * name followed by the installed version name.
 */
package com.miraren.ymj.views.me;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miraren.ymj.R;
import com.miraren.ymj.widget.MyBaseActivity;

public class AboutUs extends MyBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected String getPageTag() {
        return "关于我们";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the package lookup fails, the version stays empty and the label ends in a bare "v".
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.version_text)).setText("优买集 v" + versionName);
    }
}

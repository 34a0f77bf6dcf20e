/*
 * Shows the same mode list as AboutFragment and hands the chosen index back to the activity that
 * started it for a result. The toolbar's navigation button finishes without setting a result, so
 * the caller gets RESULT_CANCELED.
 */
package com.gartera.massager4.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.gartera.massager4.R;
import com.gartera.massager4.fragments.AboutFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the six modes. A tap on one returns its index as the int extra "selected" with RESULT_OK.
 */
public class SelectModeActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list_modes)
    ListView listModes;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy applies its configured font to the views inflated
        // here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses fragment_about, which supplies both views that ButterKnife binds below.
        setContentView(R.layout.fragment_about);
        ButterKnife.bind(this);
        toolbar.setNavigationOnClickListener(view -> finish());
        AboutFragment.showModes(listModes);
    }

    @OnItemClick(R.id.list_modes)
    void onModeClicked(int position) {
        // position is the row index: the fifth row gives 4, which StartPageTest expects to be sent
        // as AT+CMODE=5.
        setResult(RESULT_OK, new Intent().putExtra("selected", position));
        finish();
    }
}

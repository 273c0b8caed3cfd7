/*
 * Shows the professional wallet screen: onCreate enables the up button and adds a
 * ProfWalletFragment to the settings_fragment_holder container; the home item leads to
 * onBackPressed.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.MenuItem;

import com.lanlelor.android.fragments.ProfWalletFragment;

public class WalletActivity extends GeneralActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addProfessionalWallet();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    private void addProfessionalWallet() {
        ProfWalletFragment fragment = new ProfWalletFragment();
        // Uses the platform fragment manager, not the support one, and commits the add right away.
        getFragmentManager().beginTransaction().add(R.id.settings_fragment_holder, fragment).commit();
    }
}

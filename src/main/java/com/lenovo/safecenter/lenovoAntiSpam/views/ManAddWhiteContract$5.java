package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lenovo.safecenter.lenovoAntiSpam.model.ContactEntry;
import com.lenovo.safecenter.lenovoAntiSpam.util.AntiSpamUtils;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

/**
 * Click handler that collects the checked contacts and adds them to the white list, asking for
 * confirmation first when AntiSpamUtils.needsConfirmation says so.
 */
final class ManAddWhiteContract$5 implements View.OnClickListener {
    final ManAddWhiteContract contract;

    ManAddWhiteContract$5(ManAddWhiteContract paramManAddWhiteContract) {
        this.contract = paramManAddWhiteContract;
    }

    @Override
    public final void onClick(View paramView) {
        // The order matters: contacts is only read after loading has finished and the list is
        // known to be non-null.
        if (this.contract.loading) {
            Toast.makeText(this.contract, R.string.loading_contacts, Toast.LENGTH_SHORT).show();
        } else if (this.contract.contacts == null) {
            Toast.makeText(this.contract, R.string.no_contacts, Toast.LENGTH_SHORT).show();
        } else {
            if (!this.contract.isNoneSelected()) {
                int i = this.contract.contacts.size();
                List<ContactEntry> selList = new ArrayList<ContactEntry>();

                // Indexes run over contacts.size(), so each position must map to a ContactEntry in
                // listView.
                for (int j = 0; j < i; j++) {
                    ContactEntry name = (ContactEntry) this.contract.listView.getItemAtPosition(j);
                    boolean selected = name.isSelected();

                    if (selected) {
                        selList.add(name);
                    }
                }

                Log.i("count", selList.size() + "===");

                // The white list holds at most 500 entries
                if (selList.size() > 500 - this.contract.database.getWhiteListCount()) {
                    // With 490 entries already stored, 11 or more selected contacts end up here
                    // and nothing is added.
                    Toast.makeText(this.contract, R.string.white_list_full,
                            Toast.LENGTH_SHORT).show();
                } else {
                    AntiSpamUtils utils = this.contract.utils;
                    boolean isSMS = AntiSpamUtils.needsConfirmation(selList, this.contract);
                    // When confirmation is needed, the whole selection goes to confirmAdd;
                    // otherwise it is added at once.
                    if (isSMS) {
                        this.contract.confirmAdd(selList);
                    } else {
                        this.contract.addToWhiteList(selList);
                    }
                }
            } else {
                Toast.makeText(this.contract, R.string.already_added, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}

/*
 * Calls showViruses after the parent's onCreate; with extra operate 1 the list is simply loaded
 * twice.
 */
package com.lenovo.safecenter.antivirus.views;

import android.os.Bundle;

import com.lenovo.safecenter.antivirus.MainActivity;

/**
 * The antivirus screen that opens on the viruses found before.
 */
public class ShowVirusActivity extends MainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showViruses();
	}
}

/*
 * Screen that loads a title and a content text from ActivityStack's stored values under a key
 * prefix chosen by the flag extra, lets the user edit them, and stores them back trimmed when the
 * user saves. The icon checkbox is shown, and saved as changeimg, only for flag 3.
 */
package com.lenovo.safecenter.safemode;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.utils.ActivityStack;

/**
 * Edits a title and a text of the safe-mode settings, chosen by the "flag" extra of
 * NewContractSetting's rows: 1 and 2 the texts of its private-message notice rows (kept under
 * "smsContract" and "smsDetail"), 3 the safe mode's disguise: changeNametitle, changeNamecontent
 * and the icon choice changeimg ("1" the hidden icon), which the tools grid and the laboratory show
 * for the safe-mode entry.
 */
public class EditSettingActivity extends BaseTitleActivity {
	/**
	 * Index 0 is never chosen. Flags 1..3 select their prefix, so the keys become, for example,
	 * smsContracttitle and smsContractcontent.
	 */
	private static final String[] PREFIXES = {"", "smsContract", "smsDetail", "changeName"};

	private String prefix;
	private EditText titleInput;
	private EditText contentInput;
	private CheckBox hideIconBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_setting);
		int flag = getIntent().getIntExtra("flag", 3);
		// A missing flag defaults to 3, and any value outside 1..3 also falls back to 3. For
		// example, flag 0 or flag 7 edits changeNametitle.
		prefix = PREFIXES[flag >= 1 && flag <= 3 ? flag : 3];
		initTitleBar(Integer.valueOf(R.drawable.title_icon), R.string.edit_setting_title, null);
		titleInput = (EditText) findViewById(R.id.edit_title);
		contentInput = (EditText) findViewById(R.id.edit_content);
		hideIconBox = (CheckBox) findViewById(R.id.edit_hide_icon);
		titleInput.setText(ActivityStack.getValue(prefix + "title", this));
		contentInput.setText(ActivityStack.getValue(prefix + "content", this));
		hideIconBox.setVisibility(flag == 3 ? View.VISIBLE : View.GONE);
		// The box is checked only when the stored changeimg is exactly "1"; any other value, or no
		// value, shows it unchecked.
		hideIconBox.setChecked("1".equals(ActivityStack.getValue("changeimg", this)));
		findViewById(R.id.edit_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only title_back and edit_save act here; clicks from any other view wired by the base
		// class do nothing.
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.edit_save) {
			ActivityStack.setValue(prefix + "title", titleInput.getText().toString().trim(), this);
			ActivityStack.setValue(prefix + "content", contentInput.getText().toString().trim(), this);
			// The box is visible only for flag 3, so flags 1 and 2 never overwrite changeimg.
			if (hideIconBox.getVisibility() == View.VISIBLE) {
				ActivityStack.setValue("changeimg", hideIconBox.isChecked() ? "1" : "0", this);
			}
			Toast.makeText(this, R.string.edit_setting_saved, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}

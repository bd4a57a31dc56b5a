package com.lenovo.safecenter.systeminfo.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Screen test: fills the screen with one plain colour after another, so dead or stuck pixels
 * show; each tap shows the next colour and a tap on the last one ends the test.
 */
public class ScreenTestActivity extends Activity implements View.OnClickListener {
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};
    private int shown;
    private View screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new View(this);
        screen.setBackgroundColor(COLORS[0]);
        screen.setOnClickListener(this);
        setContentView(screen);
    }

    @Override
    public void onClick(View v) {
        if (++shown < COLORS.length) {
            screen.setBackgroundColor(COLORS[shown]);
        } else {
            finish();
        }
    }
}

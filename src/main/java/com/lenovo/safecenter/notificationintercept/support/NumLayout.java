/*
 * Shows a number of up to three digits as digit images in the hundreds, tens and units views, with
 * leading zeros shown as a blank image. setNumber sets all the digits at once. animateTo starts a
 * thread that posts one message every 50 ms, and the handler, on the UI thread, moves units up or
 * down by one and carries or borrows into tens and hundreds through further messages. The
 * hundreds, tens and units fields are the shared state, so they must already hold the starting
 * value, through setNumber, before animateTo runs.
 */
package com.lenovo.safecenter.notificationintercept.support;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.safecenter.R;

public class NumLayout extends LinearLayout {

    private ImageView hundredsView, tensView, unitsView;

    private int step = 0;
    private int curNum = 0;


    /**
     * Entry i is the image for digit i, so every index must be 0 to 9.
     */
    static private int[] digitResIds = new int[]{
            R.drawable.num_0, R.drawable.num_1, R.drawable.num_2,
            R.drawable.num_3, R.drawable.num_4, R.drawable.num_5,
            R.drawable.num_6, R.drawable.num_7, R.drawable.num_8,
            R.drawable.num_9
    };

    /**
     * Inflates num_layout into this view and takes the three digit views by id.
     */
    public NumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.num_layout, this);
        hundredsView = (ImageView) findViewById(R.id.num_hundreds);
        tensView = (ImageView) findViewById(R.id.num_tens);
        unitsView = (ImageView) findViewById(R.id.num_units);
    }


    private int hundreds = 0;
    private int tens = 0;
    private int units = 0;

    /**
     * Expects 0 to 999. For example, 57 gives hundreds 0, tens 5 and units 7, shown as blank, 5,
     * 7, and 0 shows all three blank.
     */
    public final void setNumber(int oldNum) {
        hundreds = oldNum / 100;
        tens = (oldNum % 100) / 10;
        units = (oldNum % 100) % 10;
        if (hundreds == 0) {
            hundredsView.setImageResource(R.drawable.num_blank);
        } else {
            hundredsView.setImageResource(digitResIds[hundreds]);
        }

        if (hundreds == 0 && tens == 0) {
            tensView.setImageResource(R.drawable.num_blank);
        } else {
            tensView.setImageResource(digitResIds[tens]);
        }

        if (hundreds == 0 && tens == 0 && units == 0) {
            unitsView.setImageResource(R.drawable.num_blank);
        } else {
            unitsView.setImageResource(digitResIds[units]);
        }
    }

    /**
     * Only the difference is kept: animateTo(12, 9) gives step 3, and the thread sends three
     * count-up messages. The parameter curNum hides the field of the same name.
     */
    public final void animateTo(int curNum, int oldNum) {
        step = curNum - oldNum;
        if (animThread != null) {
            animThread = null;
        }
        animThread = new NumAnimThread();
        animThread.start();
    }

    NumAnimThread animThread;

    /**
     * Sends |step| messages 50 ms apart, so the view changes through handler messages rather than
     * from this thread. A step of 0 takes the else branch and sends nothing.
     */
    final class NumAnimThread extends Thread {
        @Override
        public final void run() {
            curNum = 0;
           String s =  " Thread run ~~~!!!~~~ curNum = " + curNum + " step = " + step;
            if (step > 0) {
                while (curNum < step) {
                    handler.sendEmptyMessage(0);   // count add
                    curNum++;
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                step = Math.abs(step);
                while (curNum < step) {
                    handler.sendEmptyMessage(3);  // count down
                    curNum++;
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Made with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the view, and handleMessage changes the views on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0://units ++
                    units++;
                    // Carry: units 9 becomes 10, is wrapped to 0 and queues message 1, so 19 steps
                    // up to 20.
                    if (units / 10 != 0) {
                        units = units % 10;
                        handler.sendEmptyMessage(1);
                    }
                    unitsView.setImageResource(digitResIds[units]);
                    break;

                case 1: // tens ++
                    tens++;
                    if (tens / 10 != 0) {
                        tens = tens % 10;
                        handler.sendEmptyMessage(2);
                    }
                    tensView.setImageResource(digitResIds[tens]);
                    break;

                // An index past 9 throws; it is caught and logged, and the hundreds image stays as
                // it was.
                case 2:  // hundred ++
                    hundreds++;
                    try {
                    hundredsView.setImageResource(digitResIds[hundreds]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3: //units --
                    units--;
                    // Borrow: units 0 goes to -1, is set to 9 and queues message 4, so 10 steps
                    // down to 9, and tens falls to 0 and is blanked.
                    if (units == -1) {
                        units = 9;
                        handler.sendEmptyMessage(4);
                    }
                    // Units reaching 0 without a borrow shows blank only when tens and hundreds
                    // are also 0, that is, when the whole number is now zero.
                    if (units == 0) {
                        if (hundreds == 0 && tens == 0) {
                            unitsView.setImageResource(R.drawable.num_blank);
                        } else {
                            unitsView.setImageResource(digitResIds[units]);
                        }
                    } else {
                        unitsView.setImageResource(digitResIds[units]);
                    }
                    break;

                case 4:   // tens --
                    tens--;
                    if (tens == -1) {
                        tens = 9;
                        handler.sendEmptyMessage(5);
                    }
                    // A tens digit of 0 is blank only when there is no hundreds digit, so 105
                    // keeps its 0.
                    if (tens == 0) {
                        if (hundreds == 0) {
                            tensView.setImageResource(R.drawable.num_blank);
                        } else {
                            tensView.setImageResource(digitResIds[tens]);
                        }
                    } else {
                        tensView.setImageResource(digitResIds[tens]);
                    }
                    break;

                case 5:   // hundreds --
                    hundreds--;
                    // Zero or below shows blank, so a leading hundreds digit disappears when it
                    // runs out.
                    if (hundreds <= 0) {
                        hundredsView.setImageResource(R.drawable.num_blank);
                    } else {
                        hundredsView.setImageResource(digitResIds[hundreds]);
                    }

                    break;
            }
        }

    };

}

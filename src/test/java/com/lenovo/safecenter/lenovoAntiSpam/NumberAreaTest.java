/*
 * Opens the number-area lookup from the daily tools grid and checks the three outcomes of its
 * single lookup button: empty input, a number it cannot place, and a number it resolves to a city.
 * Expected texts are built with getString and format arguments, so the assertions follow the
 * wording of the string resources.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.safecenter.MainTab.DailyToolsActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.newview.NumberArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The number area tool of the daily tools: a number's home area, a note for an empty or malformed one. */
@RunWith(RobolectricTestRunner.class)
public class NumberAreaTest {

    @Test
    public void dailyToolOpensTheLookUpWhichShowsTheHomeAreaOrANote() {
        DailyToolsActivity tools = Robolectric.setupActivity(DailyToolsActivity.class);
        GridView grid = (GridView) tools.findViewById(R.id.tools_grid);
        // The view for position 3 is taken from the adapter and clicked directly, not from the
        // grid's children. The test expects this item to start NumberArea.
        grid.getAdapter().getView(3, null, grid).performClick();
        Intent open = shadowOf(tools).getNextStartedActivity();
        assertEquals(NumberArea.class.getName(),
                tools.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        NumberArea area = Robolectric.buildActivity(NumberArea.class, open).setup().get();
        EditText number = area.findViewById(R.id.number_area_input);
        TextView result = area.findViewById(R.id.number_area_result);

        area.findViewById(R.id.number_area_lookup).performClick();
        assertEquals(area.getString(R.string.number_area_empty), result.getText().toString());
        number.setText("12345");
        area.findViewById(R.id.number_area_lookup).performClick();
        assertEquals(area.getString(R.string.number_area_invalid, "12345"), result.getText().toString());
        // The spaces are kept, because the expected text repeats the input exactly as typed, with
        // Beijing as the area.
        number.setText("010 6552 9988");
        area.findViewById(R.id.number_area_lookup).performClick();
        assertEquals(area.getString(R.string.number_area_result, "010 6552 9988", "Beijing"), result.getText().toString());
    }
}

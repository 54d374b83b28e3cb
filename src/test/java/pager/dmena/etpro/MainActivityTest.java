package pager.dmena.etpro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives MainActivity as a user does and reads the results from the screen and from the stored
 * lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String NO_LISTS = "No emoji lists. Please, create a new one.";
    static final String BASIC_TRIP = "4,223,355,418,419,429,431,467,468,485,513,697,756,838,501,397";
    MainActivity activity;

    void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    void store(String listas) {
        RuntimeEnvironment.getApplication().getSharedPreferences("EMOJITRAVEL", 0).edit()
                .putString("listas", listas).commit();
    }

    /** The list stored under the name, or null. */
    String stored(String name) throws Exception {
        String listas = RuntimeEnvironment.getApplication().getSharedPreferences("EMOJITRAVEL", 0)
                .getString("listas", "{}");
        return new JSONObject(listas).optString(name, null);
    }

    ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    TabLayout tabs() {
        return (TabLayout) activity.findViewById(R.id.appbartabs);
    }

    String tabTitles() {
        String titles = "";
        for (int i = 0; i < tabs().getTabCount(); i++)
            titles += (i > 0 ? "," : "") + tabs().getTabAt(i).getText();
        return titles;
    }

    void showTab(int position) {
        tabs().getTabAt(position).select();
        idle();
    }

    /** The icons in the grid of the page on screen, row by row. */
    List<ETView> icons() {
        F1 page = (F1) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager().getCurrentItem());
        List<ETView> icons = new ArrayList<>();
        ViewGroup grid = (ViewGroup) page.getView().findViewById(R.id.aquitodo);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(j);
                if (cell.getChildCount() > 0)
                    icons.add((ETView) cell.getChildAt(0));
            }
        }
        return icons;
    }

    /** The icon number an image shows, from the drawable "i<number>" it was given. */
    String code(ImageView image) {
        int id = shadowOf(image.getDrawable()).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(id).substring(1);
    }

    /** The icon numbers the page on screen shows, as they are stored. */
    String shown() {
        String codes = "";
        for (ETView icon : icons())
            codes += "," + code(icon);
        return codes.replaceFirst(",", "");
    }

    int fabPicture() {
        return shadowOf(((ImageView) activity.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    void fab() {
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The picker cell of an icon number: the icon first, then its check mark. */
    FrameLayout pickerCell(int number) {
        LinearLayout column = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.allicons)).getChildAt(number / 6);
        return (FrameLayout) column.getChildAt(number % 6);
    }

    boolean checked(int number) {
        return pickerCell(number).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the text into the open dialog's field and presses its button. */
    void answer(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null)
            editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    void clip(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("list", text));
    }

    ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsTheDefaultListsAsTabsAndTheFirstPageIcons() {
        start();
        assertEquals("basic trip,party,work,usa trip", tabTitles());
        assertEquals(BASIC_TRIP, shown());
    }
}

/*
 * Robolectric tests that drive MainActivity through clicks, long clicks, menu items, dialogs, back
 * presses and the clipboard, then check tab titles, the icon numbers on the current page, the fab
 * drawable, toasts and the "listas" JSON kept in the "EMOJITRAVEL" preferences. Page helpers find
 * the current page's fragment by its pager tag and walk its grid of rows and cells. Every action
 * helper ends by idling the main looper, so posted work has run before a test asserts. Tests that
 * seed lists call store before start, so the activity built there finds them.
 */
package pager.dmena.etpro;

import android.app.Activity;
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
import android.widget.TextView;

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
    /**
     * Toast text expected from any action that needs a list when none is stored.
     */
    static final String NO_LISTS = "No emoji lists. Please, create a new one.";
    /**
     * Icon numbers of the first default list, in the order its page shows them and the order they
     * are stored.
     */
    static final String BASIC_TRIP = "4,223,355,418,419,429,431,467,468,485,513,697,756,838,501,397";
    static final String PARTY = "5,13,121,164,165,357,396,398,562,575,675,687,691,850,638,645,662,714,754,751";
    /**
     * Replaced by each start(), so after a restart the old instance is only useful for checking
     * that it finished.
     */
    MainActivity activity;

    void start() {
        // setup() runs the activity through creation and resume, so the views and pager exist
        // before a test reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void store(String listas) {
        // Writes the raw JSON under the same file and key that stored() reads; commit() writes
        // before returning, so a following start() sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("EMOJITRAVEL", 0).edit()
                .putString("listas", listas).commit();
    }

    /** The list stored under the name, or null. */
    String stored(String name) throws Exception {
        // A missing key falls back to "{}", so reading before anything was saved gives null
        // instead of throwing.
        String listas = RuntimeEnvironment.getApplication().getSharedPreferences("EMOJITRAVEL", 0)
                .getString("listas", "{}");
        // An absent name gives null, while a list saved as empty gives "", as a new list "Food"
        // does.
        return new JSONObject(listas).optString(name, null);
    }

    ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    TabLayout tabs() {
        return (TabLayout) activity.findViewById(R.id.appbartabs);
    }

    String tabTitles() {
        // Joins with commas and no leading comma, e.g. "basic trip,party,work,usa trip".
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
        // The tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter gives
        // its fragments, so this finds the fragment of the current page.
        F1 page = (F1) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager().getCurrentItem());
        List<ETView> icons = new ArrayList<>();
        ViewGroup grid = (ViewGroup) page.getView().findViewById(R.id.aquitodo);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(j);
                // Empty cells are skipped, and only a cell's first child is taken as its icon.
                if (cell.getChildCount() > 0)
                    icons.add((ETView) cell.getChildAt(0));
            }
        }
        return icons;
    }

    /** The icon number an image shows, from the drawable "i<number>" it was given. */
    String code(ImageView image) {
        // The drawable remembers the resource it came from; an entry named "i223" becomes "223"
        // once the leading letter is cut.
        int id = shadowOf(image.getDrawable()).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(id).substring(1);
    }

    /** The icon numbers the page on screen shows, as they are stored. */
    String shown() {
        String codes = "";
        for (ETView icon : icons())
            codes += "," + code(icon);
        // The loop leaves a leading comma, so ",4,223" becomes "4,223"; an empty page gives "".
        return codes.replaceFirst(",", "");
    }

    /**
     * Returns the resource id of the fab's drawable, so tests compare it with R.drawable.more, ok
     * or borrar.
     */
    int fabPicture() {
        return shadowOf(((ImageView) activity.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    void fab() {
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    void menu(int id) {
        // Fires the menu item through the shadow, without opening the options menu.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The name dialog of the menu item refuses an empty name, and a taken one in any case, showing that list. */
    void refusesEmptyAndTakenNames(int menuItem) {
        menu(menuItem);
        accept("");
        assertEquals("No list name selected", ShadowToast.getTextOfLatestToast());
        menu(menuItem);
        accept("WORK");
        assertEquals("List \"work\" already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager().getCurrentItem());
    }

    /** Picks the menu item, checks that it started the activity and starts that as Android would. */
    <T extends Activity> T opened(int menuItem, Class<T> type) {
        menu(menuItem);
        // Takes the intent the activity started and builds the target activity from it, as a
        // launch would.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The picker cell of an icon number: the icon first, then its check mark. */
    FrameLayout pickerCell(int number) {
        // The picker has columns of six cells, so the number divided by 6 picks the column and the
        // remainder the cell; 397 gives column 66, cell 1.
        LinearLayout column = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.allicons)).getChildAt(number / 6);
        return (FrameLayout) column.getChildAt(number % 6);
    }

    boolean checked(int number) {
        // A cell counts as checked when its second child, the check mark, is visible.
        return pickerCell(number).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the text into the open dialog's field, if any, and presses its positive button. */
    void accept(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passing null skips typing, for confirmation dialogs with no field, such as the one for
        // deleting a list.
        if (text != null)
            editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    EditText editText(View view) {
        // Depth-first search that returns the first EditText met, or null if the tree has none.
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
        // Each test starts with empty preferences, so the four default lists appear and page 0 is
        // shown.
        start();
        assertEquals("basic trip,party,work,usa trip", tabTitles());
        assertEquals(BASIC_TRIP, shown());
    }

    @Test
    public void switchingListsShowsTheOtherListAndResetsThePageLeftInDeleteMode() {
        start();
        showTab(3);
        // The page's fragment holds its list as the same comma string the grid shows.
        assertEquals(shown(), ((MiFragmentPagerAdapter) pager().getAdapter()).getFragment(3).lista);
        showTab(0);
        // A long click puts page 0 into delete mode; leaving it must reset that page, so it has no
        // selected icons and the fab tap opens the picker.
        icons().get(0).performLongClick();
        showTab(1);
        assertEquals(PARTY, shown());
        assertEquals(R.drawable.more, fabPicture());
        showTab(0);
        for (ETView icon : icons())
            assertFalse(icon.selected);
        fab();
        // The picker opened on page 0 must be hidden once another page is shown.
        showTab(1);
        assertFalse(visible(R.id.allicons));
    }

    @Test
    public void tappingAnIconEnlargesItAndItsMenuChangesTheView() {
        start();
        // Index 1 of the basic trip list is icon 223; tapping it shows it enlarged and hides the
        // fab.
        icons().get(1).performClick();
        assertTrue(visible(R.id.liconito));
        assertEquals("223", code((ImageView) activity.findViewById(R.id.iconito)));
        assertFalse(visible(R.id.fab));

        View overlay = activity.findViewById(R.id.liconito);
        // The background starts dark: the first press is expected to give black at alpha 0xee, the
        // second white.
        menu(R.id.action_changebackground);
        assertEquals(0xee000000, ((ColorDrawable) overlay.getBackground()).getColor());
        menu(R.id.action_changebackground);
        assertEquals(0xeeffffff, ((ColorDrawable) overlay.getBackground()).getColor());

        menu(R.id.action_question);
        assertTrue(visible(R.id.pregunta));
        menu(R.id.action_question);
        assertFalse(visible(R.id.pregunta));

        View icon = activity.findViewById(R.id.iconito);
        menu(R.id.action_changesize);
        // The size action toggles the icon between filling the width and its own width.
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, icon.getLayoutParams().width);
        menu(R.id.action_changesize);
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, icon.getLayoutParams().width);

        // Tapping the overlay closes it and brings the fab back.
        overlay.performClick();
        assertFalse(visible(R.id.liconito));
        assertTrue(visible(R.id.fab));
    }

    @Test
    public void thePickerAddsAndRemovesIconsAndSavesThemInPickOrder() throws Exception {
        start();
        fab();
        assertTrue(visible(R.id.allicons));
        assertEquals(R.drawable.ok, fabPicture());
        // Icons already in the list start checked: 4 and 397 are in it, 7 is not.
        assertTrue(checked(4) && checked(397) && !checked(7));

        pickerCell(7).getChildAt(0).performClick();
        pickerCell(4).getChildAt(0).performClick();
        assertTrue(checked(7) && !checked(4));
        // A long press in the picker toasts the icon number.
        pickerCell(7).getChildAt(0).performLongClick();
        assertEquals("7", ShadowToast.getTextOfLatestToast());

        fab();
        assertFalse(visible(R.id.allicons));
        // The remaining original icons come back in ascending order (397 and 501 move up), and 7,
        // picked in this visit, comes last.
        String picked = "223,355,397,418,419,429,431,467,468,485,501,513,697,756,838,7";
        assertEquals(picked, shown());
        assertEquals(picked, stored("basic trip"));
    }

    @Test
    public void aListStoredEmptyOpensThePickerWithNothingChecked() throws Exception {
        store("{\"empty\":\"\"}");
        start();
        fab();
        assertTrue(visible(R.id.allicons));
        // None of the picker's 1294 cells may start checked for an empty list.
        for (int i = 0; i < 1294; i++)
            assertFalse(checked(i));
        pickerCell(5).getChildAt(0).performClick();
        pickerCell(3).getChildAt(0).performClick();
        fab();
        // Picks are kept in the order made, 5 before 3, not sorted.
        assertEquals("5,3", stored("empty"));
    }

    @Test
    public void longPressSelectsIconsThatTheFabDeletes() throws Exception {
        start();
        // A long click selects icon 4 and turns the fab into delete; tapping then toggles icons,
        // so 355 ends selected and 223 ends unselected.
        icons().get(0).performLongClick();
        assertEquals(R.drawable.borrar, fabPicture());
        icons().get(2).performClick();
        icons().get(1).performClick();
        icons().get(1).performClick();
        assertTrue(icons().get(2).selected);
        assertFalse(icons().get(1).selected);

        fab();
        // The basic trip list without 4 and 355, which were selected when the fab was tapped.
        String kept = "223,418,419,429,431,467,468,485,513,697,756,838,501,397";
        assertEquals(kept, shown());
        assertEquals(kept, stored("basic trip"));
        assertEquals(R.drawable.more, fabPicture());
    }

    @Test
    public void deselectingTheLastIconLeavesDeleteModeSoOneFabTapOpensThePicker() {
        start();
        // Tapping the only selected icon again leaves delete mode, so the fab shows more and opens
        // the picker at once.
        icons().get(0).performLongClick();
        icons().get(0).performClick();
        assertEquals(R.drawable.more, fabPicture());
        fab();
        assertTrue(visible(R.id.allicons));
        assertEquals(BASIC_TRIP, shown());
    }

    @Test
    public void newListAddsASavedPageAndRefusesEmptyAndTakenNames() throws Exception {
        start();
        menu(R.id.action_newpage);
        // The tab title drops the trailing newlines; the new page is selected and stored as an
        // empty list.
        accept("Food\n\n");
        assertEquals("basic trip,party,work,usa trip,Food", tabTitles());
        assertEquals(4, pager().getCurrentItem());
        assertEquals("", stored("Food"));

        refusesEmptyAndTakenNames(R.id.action_newpage);
        assertEquals(5, tabs().getTabCount());

        menu(R.id.action_newpage);
        // This name is expected to give the one-icon list "189" and is stored with its surrounding
        // spaces.
        accept(" Estrellita ");
        assertEquals("189", shown());
        assertEquals("189", stored(" Estrellita "));
    }

    @Test
    public void renameSavesTheListUnderTheNewNameAndRefusesEmptyAndTakenNames() throws Exception {
        start();
        showTab(1);
        refusesEmptyAndTakenNames(R.id.action_rename);

        showTab(1);
        menu(R.id.action_rename);
        accept("fiesta");
        // The list is stored under the new name and the old key is removed; the activity then
        // finishes and starts itself again.
        assertEquals(PARTY, stored("fiesta"));
        assertNull(stored("party"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        start();
        // After the restart, the renamed list is expected last among the tabs.
        assertEquals("basic trip,work,usa trip,fiesta", tabTitles());
    }

    @Test
    public void deleteListRemovesItAndWithNoListsLeftTheActionsSaySo() throws Exception {
        start();
        menu(R.id.action_deletepage);
        // The delete dialog has no field, so only its positive button is pressed.
        accept(null);
        assertNull(stored("basic trip"));
        assertTrue(activity.isFinishing());
        start();
        assertEquals("party,work,usa trip", tabTitles());

        // With an empty JSON object stored, each list action must answer with the no-lists toast.
        store("{}");
        start();
        fab();
        assertEquals(NO_LISTS, ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.action_rename, R.id.action_deletepage, R.id.action_export}) {
            // Clearing the toasts first ensures each assertion sees a toast from this menu item,
            // not one left over.
            ShadowToast.reset();
            menu(id);
            assertEquals(NO_LISTS, ShadowToast.getTextOfLatestToast());
        }
        // With no pages open, back ends the activity at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exportPutsTheShownListOnTheClipboardAndOffersIt() {
        start();
        showTab(2);
        menu(R.id.action_export);
        // Export writes the current page's name and values as JSON; page 2 is "work".
        String json = "{\"name\":\"work\",\"values\":\"703,705,698,759,771,783,789,793,800\"}";
        assertEquals(json, clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        // The same text is offered through a chooser whose wrapped intent carries it as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(json, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void importAddsTheClipboardListAndRefusesUnknownText() throws Exception {
        start();
        clip("{\"name\":\"x\",\"values\":\"5,13\"}");
        menu(R.id.action_import);
        // An imported list is added as the last tab, shown, and stored under its own name.
        assertEquals("basic trip,party,work,usa trip,x", tabTitles());
        assertEquals("5,13", shown());
        assertEquals("5,13", stored("x"));

        // Bare values without the name/values JSON are refused.
        clip("5,13");
        menu(R.id.action_import);
        assertEquals("Unknown format. Copy a list to clipboard before importing it.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importOfATakenNameFromAMiddlePageAsksForAnotherName() throws Exception {
        start();
        showTab(1);
        clip("{\"name\":\"party\",\"values\":\"5,13\"}");
        menu(R.id.action_import);
        // A taken name leaves the pager on the current page while the dialog asks for another
        // name; after that, the list lands at the end as page 4.
        assertEquals(1, pager().getCurrentItem());
        accept("party 2");
        assertEquals(4, pager().getCurrentItem());
        assertEquals("party 2", tabs().getTabAt(4).getText());
        assertEquals("5,13", shown());
        assertEquals("5,13", stored("party 2"));
    }

    @Test
    public void helpOpensHelpActivityWhoseButtonOpensTheHelpPage() {
        start();
        HelpActivity helpActivity = opened(R.id.action_help, HelpActivity.class);
        helpActivity.findViewById(R.id.help).performClick();
        Intent view = shadowOf(helpActivity).getNextStartedActivity();
        // The help button is expected to open the help page address through a view intent.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://apphelp.example/ETHelp/EThelp.html", view.getDataString());
    }

    @Test
    public void aboutOpensAboutActivity() {
        start();
        AboutActivity aboutActivity = opened(R.id.action_about, AboutActivity.class);
        // The about layout's first child is the label carrying the app name.
        TextView label = (TextView) ((ViewGroup) shadowOf(aboutActivity).getContentView()).getChildAt(0);
        assertEquals("Emoji Travel", label.getText().toString());
    }

    @Test
    public void backClosesThePickerThenTheIconThenEndsDeleteModeThenTheApp() {
        start();
        // This sets up three layers: the picker, an enlarged icon and a selection in delete mode.
        fab();
        icons().get(0).performClick();
        icons().get(1).performLongClick();
        // Each back closes one layer: first the picker, then the enlarged icon, then delete mode.
        activity.onBackPressed();
        assertFalse(visible(R.id.allicons));
        assertTrue(visible(R.id.liconito));
        activity.onBackPressed();
        assertFalse(visible(R.id.liconito));
        activity.onBackPressed();
        assertFalse(icons().get(1).selected);
        assertEquals(R.drawable.more, fabPicture());
        fab();
        assertTrue(visible(R.id.allicons));
        // Back closing the picker must not finish the activity; only the next back, with nothing
        // open, does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

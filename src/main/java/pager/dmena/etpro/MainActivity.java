/*
 * Hosts a pager of named emoji lists with tabs, a horizontally scrolling picker of numbered icons,
 * and an overlay that shows one icon enlarged. The page at position current_f, found by its
 * "android:switcher:" tag, supplies the list being edited. The FAB opens the picker seeded from
 * that page's codiconos, collects toggles in nuevosiconos, and on closing writes them back as a
 * comma-separated lista before calling the page's guardar and paint. Menu actions import and
 * export a list as {"name","values"} JSON through the clipboard, create, rename and delete pages,
 * and switch the overlay's size, background and second image. The menu item fields are set only in
 * onCreateOptionsMenu, so every path that shows or hides them depends on the menu already
 * existing.
 */
package pager.dmena.etpro;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements F1.OnFragmentInteractionListener {
    /**
     * Mode copied from the current page's current_status when a page is selected; the FAB click
     * reads it to choose between deleting and opening or closing the picker.
     */
    int modo;
    SP up;
    MiFragmentPagerAdapter adapter;
    ViewPager vp;
    /**
     * Position of the page on screen. Every page lookup builds its tag from this value, so it must
     * be updated before the new page is looked up.
     */
    int current_f = 0;
    /**
     * allicons holds the picker's columns, and its visibility is the flag for "picker open".
     * scrollbar is a touch strip that scrolls the picker in proportion to where it is touched.
     */
    LinearLayout allicons, scrollbar;
    HorizontalScrollView scrollview;
    /**
     * Icon views indexed by icon code, so imas.get(i) is the cell for code i, for codes 0 to 1293.
     */
    ArrayList<ETView> imas = new ArrayList<ETView>();
    /**
     * One check mark per picker cell, in cell order, so checks has an entry for every cell index
     * that imas has and two more.
     */
    ArrayList<ImageView> checks = new ArrayList<ImageView>();
    /**
     * Codes chosen in the open picker. Codes already on the page are added in ascending order when
     * the picker opens, and later taps append in tap order, so that is the order written back to
     * the page.
     */
    ArrayList<Integer> nuevosiconos = new ArrayList<Integer>();
    /**
     * These stay null until onCreateOptionsMenu runs, and the FAB, overlay, Back and cambiaFAB
     * code all call setVisible on them.
     */
    MenuItem itemChangeSize,itemChangeBack, itemRename, itemQuestion, itemDelete, itemAdd;
    Menu mimenu;
    FloatingActionButton fab;
    LinearLayout liconito;
    ImageView iconito, pregunta;
    /**
     * Toggled by the change-size action: true stretches both overlay images, false wraps them to
     * content.
     */
    boolean adjust = false;
    int density;
    /**
     * Set to the picker's column count, 216, by cargarAllicons.
     */
    float ncolumnas;
    /**
     * Last status passed to cambiaFAB, kept so the FAB pulses only when its status actually
     * changes.
     */
    int laststatus=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        up = new SP(this);
        // The density is rounded to a whole number, so 1.5 becomes 2, 2.625 becomes 3 and 0.75
        // becomes 1, and no padding computed from it is 0.
        density = Math.round(getResources().getDisplayMetrics().density);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no pages there is no tag to look up, so the click stops here instead of
                // dereferencing a missing page.
                if (adapter.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), "No emoji lists. Please, create a new one.", Toast.LENGTH_SHORT).show();
                } else {
                    // Every page lookup in this class builds this same tag string from the pager
                    // id and a position, so a change to either must be made in all of them.
                    F1 fragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + current_f);
                    // Delete mode turns the FAB into a delete button for the page's selected icons.
                    // Any other mode opens or closes the picker.
                    switch (modo) {
                        case F1.STATUS_DELETE:
                            fragment.borrarSeleccionados();
                            break;

                        default:
                            // Closing the picker is the only path that saves it: the selection
                            // replaces the page's lista, and Back closes the picker without
                            // saving.
                            if (allicons.getVisibility() == View.VISIBLE) {
                                allicons.setVisibility(View.GONE);
                                cambiaFAB(F1.STATUS_NORMAL);
                                itemAdd.setVisible(true);
                                itemDelete.setVisible(true);
                                itemRename.setVisible(true);
                                itemChangeBack.setVisible(false);
                                itemChangeSize.setVisible(false);
                                itemQuestion.setVisible(false);

                                // Each code gets a leading comma, for example [3, 17, 42] gives
                                // ",3,17,42", and replaceFirst then drops the first comma to give
                                // "3,17,42".
                                String snuevosiconos = "";
                                for (int i = 0; i < nuevosiconos.size(); i++) {
                                    snuevosiconos += "," + String.valueOf(nuevosiconos.get(i));
                                }
                                fragment.lista = snuevosiconos.replaceFirst(",", "");//le quitamos la coma
                                Log.e("nuevos iconosssss", snuevosiconos);
                                // lista is assigned before guardar and paint so that both work
                                // from the new selection.
                                fragment.guardar();
                                fragment.paint();

                            } else {
                                allicons.setVisibility(View.VISIBLE);
                                cambiaFAB(F1.STATUS_SELECT);
                                // A fresh list drops any toggles left over from an earlier,
                                // unsaved opening of the picker.
                                nuevosiconos = new ArrayList<Integer>();
                                // Runs over imas, so only indices below niconos can be restored
                                // as selected.
                                for (int i = 0; i < imas.size(); i++) {
                                    boolean contenido = false;
                                    // Every non-empty entry of codiconos must be a decimal
                                    // integer, or parseInt throws. With codiconos {"5","","12"},
                                    // only i = 5 and i = 12 end up marked and added.
                                    for (int j = 0; j < fragment.codiconos.length; j++) {
                                        if (!fragment.codiconos[j].equals("")) {
                                            if (Integer.parseInt(fragment.codiconos[j]) == i) {
                                                contenido = true;
                                                nuevosiconos.add(i);
                                            }
                                        }
                                    }
                                    // The check's last zoom used setFillAfter, so its final scale
                                    // can persist; clearAnimation resets it so a check made
                                    // visible here shows at full size.
                                    if (contenido) {
                                        imas.get(i).selected = true;
                                        checks.get(i).setVisibility(View.VISIBLE);
                                        checks.get(i).clearAnimation();
                                    } else {
                                        imas.get(i).selected = false;
                                        checks.get(i).setVisibility(View.GONE);
                                        checks.get(i).clearAnimation();
                                    }
                                    imas.get(i).clearAnimation();
                                }
                            }
                            break;
                    }
                }
            }
        });

        vp = findViewById(R.id.viewpager);
        adapter = new MiFragmentPagerAdapter(getSupportFragmentManager(), this);
        vp.setAdapter(adapter);
        // The three callbacks are required by the interface, and only onPageSelected acts.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // An open picker holds the old page's icons, so it closes unsaved, as Back closes
                // it, and the FAB cannot save them into the new page.
                if (allicons.getVisibility() == View.VISIBLE)
                    onBackPressed();
                // The page being left is forced back to normal status and repainted, so a delete
                // or move state does not carry over when the user returns to it.
                F1 oldfragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + current_f);
                oldfragment.setStatus(F1.STATUS_NORMAL);
                oldfragment.paint();
                current_f = position;
                // After current_f moves, the new page's own status decides the FAB icon and the
                // FAB action.
                F1 fragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + current_f);
                setModo(fragment.current_status);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tl = findViewById(R.id.appbartabs);
        
        tl.setTabMode(TabLayout.MODE_SCROLLABLE);
        tl.setupWithViewPager(vp);
        allicons = findViewById(R.id.allicons);
        scrollbar = findViewById(R.id.scrollbar);
        // The touch's fraction of the strip's width maps to the same fraction of the picker's
        // width; touching at x = 300 on a 600-pixel strip with a 12960-pixel picker scrolls to
        // 6480. Returning true keeps the strip receiving the drag.
        scrollbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float percent = event.getX() / v.getWidth();
                scrollview.scrollTo((int) (allicons.getWidth() * percent), 0);
                return true;
            }
        });
        // Assigned after the listener is set, which is enough because the listener reads
        // scrollview only when a touch arrives.
        scrollview = findViewById(R.id.scrollvvv);

        // Needs allicons assigned first, because it removes and adds views on it.
        cargarAllicons();

        liconito = findViewById(R.id.liconito);
        iconito = findViewById(R.id.iconito);
        pregunta = findViewById(R.id.pregunta);
        // Tapping the overlay closes it just like Back does, and the two blocks restore the same
        // title, FAB and menu state, so they must change together.
        liconito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liconito.setVisibility(View.GONE);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                fab.setVisibility(View.VISIBLE);
                itemAdd.setVisible(true);
                itemDelete.setVisible(true);
                itemRename.setVisible(true);
                itemChangeBack.setVisible(false);
                itemChangeSize.setVisible(false);
                itemQuestion.setVisible(false);
            }
        });

    }

    /**
     * Builds the picker as 216 vertical columns of 6 cells, numbered column by column, so column 0
     * holds cells 0 to 5 and column 1 holds 6 to 11, up to cell 1295. Each cell is a FrameLayout
     * that stacks an icon view under its check mark.
     */
    public void cargarAllicons() {
        // Views are removed so the grid can be rebuilt. imas and checks are never cleared here,
        // so a second call would append a second set of entries to them.
        allicons.removeAllViews();
        final int ff = 9 * 24;
        final int cc = 6;
        ncolumnas = ff;
        int cual = -1;
        // Count of icon codes; only cells below this index get an icon view and an entry in imas.
        int niconos = 1294;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Every column and cell gets the same weight, so the columns share the picker's width
        // equally and the cells share a column's height equally.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, cc);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, cc);
        for (int i = 0; i < ff; i++) {
            final LinearLayout fila = new LinearLayout(getApplicationContext());
            fila.setLayoutParams(lp2);
            fila.setOrientation(LinearLayout.VERTICAL);
            allicons.addView(fila);
            for (int j = 0; j < cc; j++) {
                cual++;
                // Final copy of the cell index, captured by the click and long-click listeners
                // below as the icon code.
                final int ccual = cual;
                if (cual <= 1296) {
                    final FrameLayout rr = new FrameLayout(MainActivity.this);
                    final ImageView check = new ImageView(MainActivity.this);
                    final ETView ima = new ETView(getApplicationContext());
                    if (ccual < niconos) {
                        // Cells at index niconos and above get only a check view, with no icon and
                        // no entry in imas.
                        imas.add(ima);
                    }
                    check.setImageResource(R.drawable.ok_circulo);
                    check.setColorFilter(Color.parseColor("#8ad7a5"));
                    check.setLayoutParams(lp3);
                    // Padding scales with the rounded density; at density 3 the check gets 30 px
                    // at the sides and 15 px at top and bottom.
                    check.setPadding(10 * density, 5 * density, 10 * density, 5 * density);
                    check.setVisibility(View.GONE);
                    // Added for every cell, which keeps checks.get(n) the check of cell n, the
                    // index the listeners use.
                    checks.add(check);

                    if (ccual < niconos) {
                        rr.addView(ima);
                    }
                    rr.addView(check);

                    // For every icon cell the modulo leaves the index unchanged, so cell 42 loads
                    // the drawable named "i42", found by name at run time.
                    ima.setImageResource(getResources().getIdentifier("i" + (ccual % (niconos + 1)), "drawable", getPackageName()));
                    fila.addView(rr);
                    ima.setPadding(10 * density, 10 * density, 10 * density, 10 * density);
                    ima.setBackgroundColor(Color.WHITE);
                    // Toggles the icon's selected flag, animates its check in or out over 150 ms,
                    // and keeps nuevosiconos matching the set of selected codes.
                    ima.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((ETView) v).selected) {
                                //ya estaba presionado, lo despresionamos
                                ((ETView) v).selected = false;
                                ScaleAnimation zoom = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                zoom.setDuration(150);
                                zoom.setFillAfter(true);
                                zoom.setFillBefore(true);
                                checks.get(ccual).startAnimation(zoom);
                                checks.get(ccual).setVisibility(View.GONE);
                                // The list is rebuilt without this code, which removes every copy
                                // of it. The comparison unboxes the Integer, so values, not
                                // references, are compared.
                                ArrayList<Integer> aux = new ArrayList<Integer>();
                                for (int k = 0; k < nuevosiconos.size(); k++) {
                                    if (nuevosiconos.get(k) != ccual) {
                                        aux.add(nuevosiconos.get(k));
                                    }
                                }
                                nuevosiconos.clear();
                                nuevosiconos.addAll(aux);
                            } else {
                                //se pulsa y no estaba pulsado
                                ((ETView) v).selected = true;
                                checks.get(ccual).setVisibility(View.VISIBLE);
                                ScaleAnimation zoom = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                zoom.setDuration(150);
                                zoom.setFillAfter(true);
                                zoom.setFillBefore(true);
                                checks.get(ccual).startAnimation(zoom);
                                // The contains guard stops a code from being listed twice even if
                                // the selected flag and the list fall out of step.
                                if (!nuevosiconos.contains(ccual)) {
                                    nuevosiconos.add(ccual);
                                }
                            }
                        }
                    });
                    rr.setLayoutParams(lp2);
                    ima.setLayoutParams(lp);
                    // A long press shows the icon's code, the number stored in list strings, with
                    // one code getting a fixed message instead.
                    ima.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (ccual == 189) {
                                Toast.makeText(getApplicationContext(), "¿Pensabas que solo había un huevo de pascua? :) Te quiero, mi niña", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "" + ccual, Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Keeps the menu and its items for the show and hide calls elsewhere. The three overlay
     * actions start hidden because the overlay starts hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mimenu = menu;
        itemDelete = mimenu.findItem(R.id.action_deletepage);
        itemAdd = mimenu.findItem(R.id.action_newpage);
        itemRename = mimenu.findItem(R.id.action_rename);
        itemChangeBack = mimenu.findItem(R.id.action_changebackground);
        itemChangeSize = mimenu.findItem(R.id.action_changesize);
        itemQuestion = mimenu.findItem(R.id.action_question);
        itemChangeBack.setVisible(false);
        itemChangeSize.setVisible(false);
        itemQuestion.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Reads the clipboard's text and expects the JSON written by export; any parse failure or
        // missing key ends in the "Unknown format" toast.
        if (id == R.id.action_import) {
            String cliptxt = "";
            // Before Honeycomb only the android.text clipboard exists; later versions use ClipData
            // and read the first item's text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                CharSequence cliptext = clipboard.getText();
                if (cliptext != null) {
                    cliptxt = cliptext.toString();
                }
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData primaryClip = clipboard.getPrimaryClip();
                // an empty clipboard falls through to the "unknown format" message
                if (primaryClip != null && primaryClip.getItemCount() > 0 && primaryClip.getItemAt(0).getText() != null) {
                    cliptxt = primaryClip.getItemAt(0).getText().toString();
                }
            }
            try {
                // getString throws JSONException when a key is missing, so text without both
                // "name" and "values" also reaches the catch.
                JSONObject joclip = new JSONObject(cliptxt);
                final String name = joclip.getString("name");
                final String values = joclip.getString("values");
                String names[] = up.getCurrentNames();
                boolean repetido = false;
                // Names are compared in lower case, so importing "Fruit" clashes with an existing
                // "fruit".
                for (int ii = 0; ii < names.length; ii++) {
                    if (name.toLowerCase().equals(names[ii].toLowerCase())) {
                        repetido = true;
                    }
                }
                if (repetido) {//ya estaba la lista con ese nombre
                    // On a clash the pager moves to the existing list while the dialog asks for
                    // another name for the imported one.
                    int pos = adapter.getPosByName(name);
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    final EditText edittext = new EditText(this);
                    edittext.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Removes newlines so a list name stays on one line. Each removal
                            // fires this watcher again, which removes the earlier newlines too, so
                            // the index is kept within the shortened text.
                            for (int i = s.length(); i > 0; i = Math.min(i - 1, s.length())) {
                                if (s.subSequence(i - 1, i).toString().equals("\n")) {
                                    s.replace(i - 1, i, "");
                                }
                            }
                        }
                    });
                    alert.setTitle("List \"" + name + "\" already exists");
                    alert.setMessage("Select a new list name");
                    // The four numbers set the spacing around the text field inside the dialog.
                    alert.setView(edittext, 30, 0, 30, 0);
                    alert.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only a name with no characters is refused here; a name made only of
                            // spaces passes this test.
                            if (edittext.getText().toString().equals("")) {
                                Toast.makeText(getApplicationContext(), "No list name selected", Toast.LENGTH_SHORT).show();
                            } else {
                                String[] names = up.getCurrentNames();
                                boolean repetido = false;
                                for (int ii = 0; ii < names.length; ii++) {
                                    if (edittext.getText().toString().toLowerCase().equals(names[ii].toLowerCase())) {
                                        repetido = true;
                                    }
                                }
                                // A second clash does not reopen the dialog; it only reports the
                                // name and moves the pager to that list.
                                if (repetido) {
                                    Toast.makeText(getApplicationContext(), "List \"" + edittext.getText().toString() + "\" already exists", Toast.LENGTH_SHORT).show();
                                    int pos = adapter.getPosByName(edittext.getText().toString());
                                    vp.setCurrentItem(pos);
                                } else {
                                    // One less than addPage's result is the new page's position.
                                    // The pager moves there before the tag lookup, which needs the
                                    // page's fragment to exist under that tag.
                                    int npag = adapter.addPage(edittext.getText().toString()) - 1;
                                    vp.setCurrentItem(npag);
                                    F1 fragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + npag);
                                    // The imported values string becomes the page's list as it is,
                                    // with no check of its codes.
                                    fragment.lista = values;
                                    fragment.paint();
                                    guardar(edittext.getText().toString(), values);
                                }
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });
                    alert.show();
                    // Runs right after show, which does not block, so the pager is already on the
                    // existing list behind the dialog.
                    vp.setCurrentItem(pos);
                } else {
                    // No clash: the list is added under its imported name and filled with its
                    // values, the same steps as the dialog's path.
                    int npag = adapter.addPage(name) - 1;
                    vp.setCurrentItem(npag);
                    F1 fragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + npag);
                    fragment.lista = values;
                    fragment.paint();
                    guardar(name, values);
                    vp.setCurrentItem(npag);
                }
            } catch (JSONException ex) {
                Toast.makeText(getApplicationContext(), "Unknown format. Copy a list to clipboard before importing it.", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }

        }
        // Copies the current list to the clipboard and opens a share chooser with the same text,
        // so it can be pasted back through import.
        if (id == R.id.action_export) {
            if (adapter.getCount() == 0) {
                Toast.makeText(getApplicationContext(), "No emoji lists. Please, create a new one.", Toast.LENGTH_SHORT).show();
            } else {
                F1 fragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + current_f);
                // JSONObject.quote escapes both strings, so a title "Fruit" with lista "3,17"
                // gives {"name":"Fruit","values":"3,17"}, the shape import reads.
                String queexportar = "{\"name\":" + JSONObject.quote(fragment.getTitulo()) + ",\"values\":" + JSONObject.quote(fragment.lista) + "}";
                Log.e("exportar", queexportar);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(queexportar);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", queexportar);
                    clipboard.setPrimaryClip(clip);
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, queexportar);
                startActivity(Intent.createChooser(sharingIntent, "Emoji Travel"));
            }
        }
        // Toggles the second overlay image, then sets the padding to match the new visibility.
        if (id == R.id.action_question) {
            if (pregunta.getVisibility() == View.GONE) {
                pregunta.setVisibility(View.VISIBLE);
            } else {
                pregunta.setVisibility(View.GONE);
            }

            // Alone, the icon gets 50 dp of padding on every side; with the second image shown,
            // both get 2 dp.
            if (pregunta.getVisibility() == View.GONE) {
                iconito.setPadding(50 * density, 50 * density, 50 * density, 50 * density);
            } else {
                iconito.setPadding(2 * density, 2 * density, 2 * density, 2 * density);
                pregunta.setPadding(2 * density, 2 * density, 2 * density, 2 * density);
            }
        }

        // Stretching gives both images MATCH_PARENT with the same weight of 2, so they take equal
        // shares of the space; the padding applies only when the icon is alone. Wrapping resets
        // both to 2 dp of padding.
        if (id == R.id.action_changesize) {
            adjust = !adjust;
            if (adjust) {
                LinearLayout.LayoutParams adjlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                adjlp.weight = 2;
                iconito.setLayoutParams(adjlp);
                if (pregunta.getVisibility() == View.GONE) {
                    iconito.setPadding(50 * density, 50 * density, 50 * density, 50 * density);
                }
                pregunta.setLayoutParams(adjlp);
            } else {
                LinearLayout.LayoutParams adjlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                iconito.setLayoutParams(adjlp);
                iconito.setPadding(2 * density, 2 * density, 2 * density, 2 * density);
                pregunta.setLayoutParams(adjlp);
                pregunta.setPadding(2 * density, 2 * density, 2 * density, 2 * density);
            }
        }

        // A background that is not a ColorDrawable leaves color at 0, which never matches, so the
        // first press sets the dark background. Later presses alternate between near-opaque black
        // and near-opaque white.
        if (id == R.id.action_changebackground) {
            int color = 0;
            Drawable background = liconito.getBackground();
            if (background instanceof ColorDrawable)
                color = ((ColorDrawable) background).getColor();
            if (color == Color.parseColor("#ee000000")) {
                liconito.setBackgroundColor(Color.parseColor("#eeffffff"));
            } else {
                liconito.setBackgroundColor(Color.parseColor("#ee000000"));
            }
        }
        // Asks for a list name and, if no list has it in any letter case, adds a page, shows it
        // and saves it.
        if (id == R.id.action_newpage) {
            AlertDialog.Builder alertnew = new AlertDialog.Builder(this);
            final EditText edittext = new EditText(this);
            edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The same newline filter as in the import dialog.
                    for (int i = s.length(); i > 0; i = Math.min(i - 1, s.length())) {
                        if (s.subSequence(i - 1, i).toString().equals("\n")) {
                            s.replace(i - 1, i, "");
                        }
                    }
                }
            });
            alertnew.setTitle("Creating a new emoji list");
            alertnew.setMessage("Select a new list name");
            alertnew.setView(edittext, 30, 0, 30, 0);
            alertnew.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (edittext.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "No list name selected", Toast.LENGTH_SHORT).show();
                    } else {
                        //miramos que el nombre no exista, sino ya hay una pagina con ese nomnbre
                        String names[] = up.getCurrentNames();
                        boolean repetido = false;
                        for (int ii = 0; ii < names.length; ii++) {
                            if (edittext.getText().toString().toLowerCase().equals(names[ii].toLowerCase())) {
                                repetido = true;
                            }
                        }
                        if (repetido) {
                            // The toast shows the typed name in lower case, while the lookup below
                            // uses it as typed.
                            Toast.makeText(getApplicationContext(), "List \"" + edittext.getText().toString().toLowerCase() + "\" already exists", Toast.LENGTH_SHORT).show();
                            int pos = adapter.getPosByName(edittext.getText().toString());
                            vp.setCurrentItem(pos);
                        } else {
                            int npag = adapter.addPage(edittext.getText().toString()) - 1;
                            vp.setCurrentItem(npag);
                            F1 fragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + npag);
                            String prelista = "";
                            // This name, in any case and with surrounding spaces, seeds the new
                            // list with code 189 and shows a fixed message.
                            if (edittext.getText().toString().toLowerCase().trim().equals("estrellita")) {
                                prelista = "189";
                                fragment.lista = "189";
                                Toast.makeText(getApplicationContext(), "Este icono me recuerda a ti :)", Toast.LENGTH_SHORT).show();
                            }
                            fragment.paint();
                            // The list is saved under the name as typed, with prelista as its
                            // content, which stays as initialized for any other name.
                            guardar(edittext.getText().toString(), prelista);
                        }
                    }
                }
            });
            alertnew.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alertnew.show();
            // The dialog handles the rest, so the item is reported as consumed at once.
            return true;
        }
        // Renaming needs a current page, so with no pages the menu action only shows the toast.
        if (id == R.id.action_rename) {
            if (adapter.getCount() == 0) {
                Toast.makeText(getApplicationContext(), "No emoji lists. Please, create a new one.", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                final EditText edittext = new EditText(this);
                edittext.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The same newline filter as in the import dialog.
                        for (int i = s.length(); i > 0; i = Math.min(i - 1, s.length())) {
                            if (s.subSequence(i - 1, i).toString().equals("\n")) {
                                s.replace(i - 1, i, "");
                            }
                        }
                    }
                });
                alert.setTitle("Renaming emoji list");
                alert.setMessage("Select a new name");
                alert.setView(edittext, 30, 0, 30, 0);
                alert.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (edittext.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), "No list name selected", Toast.LENGTH_SHORT).show();
                        } else {
                            //miramos que el nombre no exista, sino ya hay una pagina con ese nomnbre
                            String names[] = up.getCurrentNames();
                            boolean repetido = false;
                            for (int ii = 0; ii < names.length; ii++) {
                                if (edittext.getText().toString().toLowerCase().equals(names[ii].toLowerCase())) {
                                    repetido = true;
                                }
                            }
                            if (repetido) {
                                Toast.makeText(getApplicationContext(), "List \"" + edittext.getText().toString().toLowerCase() + "\" already exists", Toast.LENGTH_SHORT).show();
                                int pos = adapter.getPosByName(edittext.getText().toString());
                                vp.setCurrentItem(pos);
                            } else {
                                // Only a name unused in any letter case reaches rename.
                                rename(edittext.getText().toString());
                            }
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.show();
            }
        }

        // The Yes handler passes the page's title to up.borraryguardar and then restarts the
        // activity so the pager is built again.
        if (id == R.id.action_deletepage) {
            if (adapter.getCount() == 0) {
                Toast.makeText(getApplicationContext(), "No emoji lists. Please, create a new one.", Toast.LENGTH_SHORT).show();
            } else {
                // Looked up once, before the dialog opens, and captured by the Yes handler along
                // with its title.
                final F1 fragmentborrar = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + current_f);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Deleting \"" + fragmentborrar.getTitulo() + "\"");
                alert.setMessage("Are you sure?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        up.borraryguardar(fragmentborrar.getTitulo());
                        recargar();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.show();
            }
            return true;
        }

        // Help and About each start their own activity with an explicit intent and consume the
        // item.
        if (id == R.id.action_help) {
            Intent intent = new Intent();
            intent.setClass(this, HelpActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_about) {
            Intent intent = new Intent();
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }

        // Items not handled above, including import, export and the overlay actions that fall
        // through, are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a new instance of this same activity and finishes this one, so the pager, picker and
     * menu are all built again from onCreate.
     */
    public void recargar() {
        Intent intent = new Intent();
        intent.setClass(this, this.getClass());
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Shows the overlay for one icon code and swaps the page menu items for the overlay ones. cual
     * must name an existing bitmap drawable "i" plus the code, since the result is cast to
     * BitmapDrawable.
     */
    public void pintarIcono(String cual) {
        liconito.setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        itemAdd.setVisible(false);
        itemDelete.setVisible(false);
        itemRename.setVisible(false);
        itemChangeBack.setVisible(true);
        itemChangeSize.setVisible(true);
        itemQuestion.setVisible(true);
        int resource = getResources().getIdentifier("i" + cual, "drawable", getPackageName());
        iconito.setImageResource(resource);
        Drawable drawable = iconito.getDrawable();
        // Filtering and anti-aliasing are turned off so the small bitmap scales up with hard pixel
        // edges instead of being blurred.
        drawable.setFilterBitmap(false);
        BitmapDrawable imageDrawable = ((BitmapDrawable) drawable);
        imageDrawable.setAntiAlias(false);
        imageDrawable.setFilterBitmap(false);
        iconito.setImageDrawable(imageDrawable);
        // The FAB is hidden while the overlay covers the page, and closing the overlay shows it
        // again.
        fab.setVisibility(View.GONE);
    }

    /**
     * Back closes the innermost open layer first: the picker, then the overlay, then a page's
     * delete state, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        F1 fragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + current_f);
        // The picker closes without touching the page's lista, so its toggles are dropped.
        if (allicons.getVisibility() == View.VISIBLE) {
            allicons.setVisibility(View.GONE);
            cambiaFAB(F1.STATUS_NORMAL);
            itemAdd.setVisible(true);
            itemDelete.setVisible(true);
            itemRename.setVisible(true);
            itemChangeBack.setVisible(false);
            itemChangeSize.setVisible(false);
            itemQuestion.setVisible(false);
        } else {
            if (liconito.getVisibility() == View.VISIBLE) {
                liconito.setVisibility(View.GONE);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                fab.setVisibility(View.VISIBLE);
                itemAdd.setVisible(true);
                itemDelete.setVisible(true);
                itemRename.setVisible(true);
                itemChangeBack.setVisible(false);
                itemChangeSize.setVisible(false);
                itemQuestion.setVisible(false);
            } else {
                // Only this branch uses the page, so only it needs the null check; a page in
                // delete status is repainted instead of leaving the activity.
                if (fragment != null && fragment.getStatus() == F1.STATUS_DELETE) {
                    fragment.paint();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Stores the mode the FAB click acts on and shows the matching FAB icon.
     */
    public void setModo(int modo) {
        this.modo = modo;
        cambiaFAB(modo);
    }

    /**
     * Sets the FAB icon for a page status: borrar for delete, ok for select, and more for every
     * other status.
     */
    public void cambiaFAB(int status) {
        // The 0.9 to 1 scale over 150 ms pulses the FAB only when the status differs from the last
        // one passed in.
        if(status != laststatus){
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAnimation.setDuration(150);
            fab.startAnimation(scaleAnimation);
        }
        laststatus = status;


        int idres = R.drawable.more;
        switch (status) {
            case F1.STATUS_DELETE:
                idres = R.drawable.borrar;
                break;
            case F1.STATUS_NORMAL:
                break;
            case F1.STATUS_MOVE:
                break;
            case F1.STATUS_SELECT:
                idres = R.drawable.ok;
                // While the picker is open (STATUS_SELECT) every page menu item is hidden. The code
                // that closes the picker shows them again.
                itemAdd.setVisible(false);
                itemDelete.setVisible(false);
                itemRename.setVisible(false);
                itemChangeBack.setVisible(false);
                itemChangeSize.setVisible(false);
                itemQuestion.setVisible(false);
                break;
            default:
                break;
        }

        // getDrawable with a theme exists from Lollipop on; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fab.setImageDrawable(getResources().getDrawable(idres, getTheme()));
        } else {
            fab.setImageDrawable(getResources().getDrawable(idres));
        }

    }

    /**
     * Every save in this class goes through here to up.guardar with a title and a list string.
     */
    public void guardar(String titulo, String iconos) {
        Log.e("a guardarrrr", "kokoko");
        up.guardar(titulo, iconos);
    }

    /**
     * Adds a page under the new name and saves the current page's list under it, then passes the
     * old title to up.borraryguardar, as deleting does, and restarts so the pager is built again.
     */
    public void rename(String newt) {
        adapter.addPage(newt);
        F1 fragment = (F1) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + current_f);
        guardar(newt, fragment.lista);
        up.borraryguardar(fragment.getTitulo());
        recargar();
    }

}

/*
 * Shows one named icon list as a near-square grid of icons and lets the user open an icon or
 * select several icons for deletion. The list comes as a comma-separated string of icon codes,
 * read from SP by the fragment's title in onCreateView. paint() rebuilds the grid from that
 * string. borrarSeleccionados() rewrites the string without the selected icons, repaints, and has
 * MainActivity save it. current_status moves between normal and delete modes through the icon
 * click handlers, and the fragment casts getActivity() to MainActivity to report each change.
 */
package pager.dmena.etpro;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener} to handle interaction events.
 * Use the {@link F1#newInstance} factory method to
 * create an instance of this fragment.
 */
public class F1 extends Fragment {
    /**
     * Key under which newInstance stores the title in the arguments bundle and onCreate reads it
     * back.
     */
    private static final String TITULO = "titulazo";

    private String titulo;
    /**
     * Icon codes parsed from lista by paint(); entry i matches imas entry i and grid cell i.
     */
    String[] codiconos;

    private OnFragmentInteractionListener mListener;

    /**
     * Mode values; the same numbers are passed to MainActivity's setModo and cambiaFAB.
     */
    static final int STATUS_DELETE= -1;
    static final int STATUS_NORMAL = 1;
    static final int STATUS_MOVE = 2;
    static final int STATUS_SELECT= 3;

    /**
     * Every paint() resets this to STATUS_NORMAL; the click handlers read it to decide what a tap
     * does.
     */
    int current_status = STATUS_NORMAL;
    int ff;//numero de filas
    int cc;//numero de columnas
    int density;

    /**
     * Root view inflated in onCreateView; paint() finds its children through it, so paint() needs
     * onCreateView to have run.
     */
    View v;
    /**
     * Kept so the endless hint colour cycle can be cancelled on repaint and on detach.
     */
    ValueAnimator colorAnim;

    /**
     * Container that receives one horizontal row layout per grid row.
     */
    LinearLayout aquitodo;

    int offset=0;
    /**
     * Comma-separated icon codes, for example "4,223,355"; an empty string means the list has no
     * icons.
     */
    String lista;
    /**
     * One ETView per code, in code order; paint() replaces it and borrarSeleccionados() reads the
     * selection flags from it.
     */
    ArrayList<ETView> imas= new ArrayList<>();
    int niconos;
    public F1() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment F1.
     */
    public static F1 newInstance(String tit ) {
        // The title travels in the arguments bundle, so a fragment recreated by the system through
        // the empty constructor gets the same title back.
        F1 fragment = new F1();
        Bundle args = new Bundle();
        args.putString(TITULO, tit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments exist only when the fragment was built through newInstance; otherwise titulo
        // stays null.
        if (getArguments() != null) {
            titulo = getArguments().getString(TITULO);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v= inflater.inflate(R.layout.fragment_f1, container, false);
        // The density is rounded to a whole number, so 1.5 becomes 2, 2.75 becomes 3 and 0.75
        // becomes 1. Padding sizes are scaled by this value.
        density = Math.round(getResources().getDisplayMetrics().density);

        aquitodo=v.findViewById(R.id.aquitodo);

        // SP reads all lists from preferences when it is built, so lista is the last committed
        // version of this title's list.
        SP up=new SP(v.getContext());
        // getLista gives null for a title with no stored list; it is turned into an empty list,
        // which shows the no-icons hint.
        lista=up.getLista(titulo);
        if(lista==null)
            lista="";

        paint();


        return v;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while a host is attached; mListener is null before onAttach and after
        // onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops later callbacks, and cancelling the animator stops the
        // endless colour cycle once the fragment leaves its activity.
        mListener = null;
        if (colorAnim != null)
            colorAnim.cancel();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Records the mode and passes the same value to MainActivity.cambiaFAB.
     */
    public void setStatus(int s){
        current_status=s;
        ((MainActivity) getActivity()).cambiaFAB(s);
    }
    public int getStatus(){
        return current_status;
    }

    public void delete(){
    }
    /**
     * Storage goes through MainActivity.guardar with this fragment's title and current list; the
     * fragment writes nothing itself.
     */
    public void guardar(){
        ((MainActivity) getActivity()).guardar(titulo,lista);
    }
    public String getTitulo(){
        return titulo;
    }
    /**
     * Only the "preborrar" effect is handled; any other effect name plays nothing.
     */
    public void animar(View v, String efecto){
        switch(efecto){
            case "preborrar":
                Animation tiembla = AnimationUtils.loadAnimation(v.getContext(), R.anim.temblar);

                // Shrinks to 70% around the view's centre in 100 ms, and fillAfter keeps it at
                // that size afterwards.
                Animation zoomout = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                zoomout.setDuration(100);
                zoomout.setFillAfter(true);
                zoomout.setFillBefore(true);

                Animation desvanecer= new AlphaAnimation(1, 0.5f);
                desvanecer.setDuration(100);
                desvanecer.setFillAfter(true);
                desvanecer.setFillBefore(true);

                // With false, each child keeps its own interpolator; the three animations are
                // added to one set and run together.
                AnimationSet pre_borrar=new AnimationSet(false);
                pre_borrar.addAnimation(tiembla);
                pre_borrar.addAnimation(zoomout);
                pre_borrar.addAnimation(desvanecer);
                v.startAnimation(pre_borrar);
               break;

        }


    }
    /**
     * Builds the grid from lista, resets the mode to normal, and shows the hint when there are no
     * codes.
     */
    public void paint(){
        // Any exception while building the grid makes MainActivity.recargar run instead.
        try {
            // A fresh list drops the old ETViews, so every selection flag is lost on repaint.
            imas = new ArrayList<>();
            // Limit -1 keeps trailing empty entries, so the count is commas plus one. For example,
            // "4,223,355" gives 3. An empty list has no codes, so no icon cell is built for it.
            codiconos = lista.equals("") ? new String[0] : lista.split(",", -1);
            // The grid side is ceil(sqrt(n)): 16 codes give 4, and 20 codes give 5.
            ff = (int) Math.ceil(Math.sqrt(codiconos.length));
            // cc starts equal to ff and loses one column below when ff rows of one fewer column
            // still hold every code. For 5 codes, ff=3 and cc=3; since 2*3=6 is at least 5, cc
            // becomes 2, giving a 3×2 grid with one empty cell. For 7 codes the grid stays 3×3.
            // With 0 codes ff is 0, so no row is built.
            cc = (int) Math.ceil(Math.sqrt(codiconos.length));

            //animacion primera vez
            final LinearLayout noicons=v.findViewById(R.id.noicons);
            TextView noiconstext=v.findViewById(R.id.noiconstext);
            // The hint text cycles between two colours every second, forever. Each paint() cancels
            // the previous cycle before it starts a new one.
            if (colorAnim != null)
                colorAnim.cancel();
            colorAnim = ObjectAnimator.ofInt(noiconstext, "textColor",  Color.parseColor("#8b1c61"), Color.parseColor("#d95956"));
            colorAnim.setDuration(1000);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            colorAnim.start();
            // The colour cycle runs either way; only the hint's visibility depends on the list
            // being empty.
            if(lista.equals(""))
                noicons.setVisibility(View.VISIBLE);
            else
                noicons.setVisibility(View.GONE);

            //arreglar por si se queda vacio el ultimo iconono de la ultim fila
            if ((cc - 1) * ff >= codiconos.length)
                cc--;

            // Counts cells row by row across the whole grid, so cell k shows code k; it starts at
            // -1 because it is increased before use.
            int cual = -1;
            // Removing the old rows keeps repeated paint() calls from stacking grids.
            aquitodo.removeAllViews();
            // A repaint always leaves delete mode, because the new icons carry no selection.
            current_status = STATUS_NORMAL;
            ((MainActivity) getActivity()).setModo(current_status);


            for (int i = 0; i < ff; i++) {
                //crear fila y añadir
                final LinearLayout fila = new LinearLayout(v.getContext());

                // Every row gets the same weight, so the rows share the height equally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, ff);
                fila.setLayoutParams(lp);
                fila.setOrientation(LinearLayout.HORIZONTAL);
                aquitodo.addView(fila);
                for (int j = 0; j < cc; j++) {
                    //cada hueco tiene una imagen si aun quedan iconos
                    cual++;
                    // Final copy of the cell index for the click listener, because cual keeps
                    // changing in the loop.
                    final int ccual=cual;
                    final LinearLayout ll = new LinearLayout(v.getContext());
                    // Every cell gets the same weight, so the columns in a row share the width
                    // equally.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, cc);
                    ll.setLayoutParams(lp2);
                    // Cells past the last code stay as empty placeholders, so a short last row
                    // keeps columns the same width as the rows above.
                    if (cual < codiconos.length) {

                        ETView ima = new ETView(v.getContext());
                        // The drawable is found by name: "i" followed by the code, so code 223
                        // looks up "i223".
                        ima.setImageResource(getResources().getIdentifier("i" + codiconos[cual], "drawable", v.getContext().getPackageName()));
                        imas.add(ima);
                        // About 10 dp of padding on each side, using the rounded density.
                        ima.setPadding(density*10,density*10,density*10,density*10);

                        // For this one title, compared case-insensitively, each icon pulses
                        // endlessly between normal size and 1.2× every 310 ms.
                        if(titulo.toLowerCase().equals("lorelol")){

                            ima.clearAnimation();
                            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                                    ima,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                            scaleDown.setDuration(310);

                            scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
                            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

                            scaleDown.start();
                        }

                        ll.addView(ima);

                        // A long press enters delete mode and marks this icon as selected with a
                        // tint and the preborrar animation. Returning true consumes the press.
                        ima.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ((MainActivity) getActivity()).setModo(STATUS_DELETE);
                                ((ImageView) v).setColorFilter(Color.parseColor("#ccb03060"));
                                animar(v,"preborrar");
                                ((ETView) v).selected = true;
                                current_status = STATUS_DELETE;
                                ((MainActivity) getActivity()).cambiaFAB(STATUS_DELETE);
                                return true;
                            }
                        });

                        ima.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (current_status) {
                                    case STATUS_DELETE:
                                        // Tapping a selected icon removes its tint and animation;
                                        // tapping an unselected one tints and animates it. The
                                        // flag is then flipped to match.
                                        if(((ETView) v).selected){
                                            ((ImageView) v).clearColorFilter();
                                            v.clearAnimation();
                                        }
                                        else{
                                            ((ImageView) v).setColorFilter(Color.parseColor("#ccb03060"));
                                            animar(v,"preborrar");
                                        }
                                        ((ETView) v).selected = !((ETView) v).selected;
                                        // Once no icon in the grid is still selected, the fragment
                                        // returns to normal mode.
                                        boolean aunquedan=false;
                                        for(int j=0;j<imas.size();j++)
                                            if(imas.get(j).selected)
                                                aunquedan=true;
                                        if(!aunquedan)
                                        {
                                            current_status=STATUS_NORMAL;
                                            ((MainActivity) getActivity()).setModo(STATUS_NORMAL);
                                        }

                                        break;
                                    // In normal mode a tap passes this cell's code to
                                    // MainActivity.pintarIcono.
                                    case STATUS_NORMAL:
                                        ((MainActivity) getActivity()).pintarIcono(codiconos[ccual]);
                                        break;
                                    case STATUS_MOVE:

                                        break;
                                }
                            }
                        });
                    }
                    ll.setGravity(Gravity.CENTER);
                    fila.addView(ll);
                }
            }
        }
        catch(Exception ee){
            ((MainActivity)getActivity()).recargar();
        }

    }
    /**
     * Keeps the codes whose icons are not selected, then repaints and saves.
     */
    public void borrarSeleccionados(){
        ((MainActivity)getActivity()).setModo(STATUS_NORMAL);
        String auxlista="";
        for(int i=0;i<imas.size();i++)
        {
            // Relies on imas entry i belonging to codiconos entry i, since paint() adds one ETView
            // per code in order.
            if(!imas.get(i).selected)
                auxlista+=","+codiconos[i];
            else
                Log.e("borro el "+i,"<<<<");

        }
        // Each kept code was added with a leading comma, so removing the first comma leaves the
        // list. For example, ",4,355" becomes "4,355"; if every icon was selected the list becomes
        // "" and the hint shows.
        lista=auxlista.replaceFirst(",","");
        Log.e("la nueva lista es ",lista);
        // paint() runs before guardar() and also resets the mode to normal.
        paint();
        guardar();
    }
}

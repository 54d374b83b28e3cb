/*
 * Feeds the view pager one list fragment for each stored list name, with the names read from SP
 * when the adapter is built. getItem builds a fragment from the title at a position, and
 * getFragment finds the live fragment through the tag the pager gives it. addPage grows the title
 * array and the page count together, then tells the pager to refresh.
 */
package pager.dmena.etpro;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.ArrayList;

/**
 * From here new lists are added to ViewPager
 */
public class MiFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The constructor replaces this with the number of stored names, and getCount returns it.
     */
    int npages=5;
    Activity activity;
    FragmentManager fm;
    public MiFragmentPagerAdapter(FragmentManager fm, Activity act) {
        super(fm);
        this.fm=fm;
        activity=act;
        up=new SP(activity);

        titulos= up.getNames();
        npages=titulos.length;
    }

    SP up;
    String[] titulos;
    /**
     * Holds only the fragments built through getItem, not ones the pager restored.
     */
    ArrayList<F1> fragments=new ArrayList<>();
    @Override
    public Fragment getItem(int position) {
        Log.e("a\u00f1adp la lista "+position,">>>>>>>>>>>>>>>>>>>>>>>>>>"+titulos[position]);
        F1 f=F1.newInstance(titulos[position]);
        fragments.add(f);
        return f;
    }
    /**
     * Returns the fragment the pager shows at the position, found by the tag the pager gives it,
     * or null when it has not been created.
     */
    public F1 getFragment(int position){
        // FragmentPagerAdapter tags each fragment it adds with "android:switcher:", the pager's
        // view id and the position. The tag also matches fragments restored without a getItem
        // call.
        F1 f=(F1)fm.findFragmentByTag("android:switcher:"+R.id.viewpager+":"+position);
        if(f==null){
            Log.e("malmal","mal");
        }
        return f;
    }
    @Override
    public int getCount() {
        return npages;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titulos[position];
    }
    /**
     * Matches names ignoring case and returns the last matching position, or -1 when no title
     * matches.
     */
    public int getPosByName(String name){
        int salida=-1;
        for(int i=0;i<titulos.length;i++){
            if(name.toLowerCase().equals(titulos[i].toLowerCase()))
                salida=i;
        }
        return salida;
    }

    /**
     * Copies the titles into an array one longer and appends the name; with 4 lists it returns 5.
     */
    public int addPage(String name){
        npages++;
        String[] auxtitulos=new String[titulos.length+1];
        for(int i=0;i<titulos.length;i++){
            auxtitulos[i]=titulos[i];
        }
        auxtitulos[auxtitulos.length-1]=name;
        titulos=auxtitulos;
        notifyDataSetChanged();
        return npages;
    }

}

/*
 * Loads every named icon list from one private SharedPreferences entry holding a JSON object, and
 * falls back to four built-in lists until something is saved. The constructor parses that object
 * into an ordered name list and a name-to-codes map, and the read methods answer from those
 * snapshots. guardar and borraryguardar edit the parsed JSON object and write all of it back, but
 * they leave the snapshots unchanged. getCurrentNames reads the JSON object instead of the
 * snapshot.
 */
package pager.dmena.etpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * From here data in SP is read and new lists stored
 */
public class SP {
    Context cx;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    //the first 4 lists created as an example
    String defaultLists="{\"basic trip\":\"4,223,355,418,419,429,431,467,468,485,513,697,756,838,501,397\",\"party\":\"5,13,121,164,165,357,396,398,562,575,675,687,691,850,638,645,662,714,754,751\",\"work\":\"703,705,698,759,771,783,789,793,800\",\"usa trip\":\"100,252,355,356,381,398,441,454,455,472,592,609,658,690,691,719,750,842,1253,683,603,512,513,493,487,442,422,417,418\"}";

    /**
     * Parsed form of the stored string; guardar and borraryguardar change it and save it back
     * whole.
     */
    JSONObject olistas;

    HashMap<String,String> listas=new HashMap<>();

    ArrayList<String> names=new ArrayList<>();

    public SP(Context cx){
        this.cx=cx;
        try {
            listas=new HashMap<>();
            names=new ArrayList<>();
            sp=cx.getSharedPreferences("EMOJITRAVEL", Context.MODE_PRIVATE);
            editor=sp.edit();


            // The "listas" key holds every list at once; while it is absent, the built-in lists
            // are used.
            String slistas=sp.getString("listas", defaultLists);
            olistas=new JSONObject(slistas);
            Log.e("alistas",slistas);
            Iterator< String > iter = olistas.keys();

            while( iter.hasNext() ){
                String key=iter.next();
                String value=olistas.getString(key);
                names.add(key);
                listas.put(key,value);
            }

        }catch (Exception e){
            // Takes a frame of the current thread's stack to name the class and method in the log
            // tag.
            String fullClassName =  Thread.currentThread().getStackTrace()[2].getClassName();
            String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
            String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
            int lineNumber = e.getStackTrace()[0].getLineNumber();
            Log.e(className + "." + methodName + "():" + lineNumber, e.getMessage());
        }
    }

    public HashMap<String,String> getListas() {
        return listas;
    }
    /**
     * Returns null when no list has this title.
     */
    public String getLista(String titulo){
        return listas.get(titulo);
    }
    /**
     * Array copy of the names in the order the constructor read them.
     */
    public String[] getNames(){
        String[] stockArr = new String[names.size()];
        stockArr = names.toArray(stockArr);
        return stockArr;
    }
    /**
     * Names present in the JSON object now, including lists added by guardar after construction.
     */
    public String[] getCurrentNames(){

        ArrayList<String> names2=new ArrayList<>();
        Iterator< String > iter = olistas.keys();

        while( iter.hasNext() ){
            String key=iter.next();


            try {
                olistas.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            names2.add(key);

        }

        String[] stockArr = new String[names2.size()];
        stockArr = names2.toArray(stockArr);
        return stockArr;
    }
    /**
     * Adds the list or replaces an existing one under the title, then commits the whole object
     * synchronously.
     */
    public void guardar(String titulo, String iconos){
        try {
            Log.e("let's","gooo");

            Log.e("guardamos en "+titulo,"los iconos "+iconos);
            olistas.put(titulo,iconos);
            editor.putString("listas", olistas.toString());
            editor.commit();
            Log.e("commite","adoooo");
        } catch (JSONException e) {
            Log.e("no se puede guardar "+titulo,"con iconos "+iconos);
        }
    }
    /**
     * A title that is not stored removes nothing, but the object is still rewritten.
     */
    public void borraryguardar(String titulo){
        olistas.remove(titulo);
        editor.putString("listas", olistas.toString());
        editor.commit();
        Log.e("commite","adoooo");
    }
}

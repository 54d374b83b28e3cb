/*
 * ImageView that carries a selection flag used while marking icons for deletion.
 */
package pager.dmena.etpro;

import android.content.Context;
import android.widget.ImageView;

public class ETView extends ImageView{

    public boolean selected=false;
    public ETView(Context context) {
        super(context);
    }
}
